package com.braranor.backup.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.util.PlatformInfo;
import com.util.StringReplaceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppsAction {

    private static ArrayList<String> gameAppList;
    private static ArrayList<String> specialAppList;
    private static final AppsAction instance= new AppsAction();

    // Packages whose app data is not restored.
    public static HashSet<String> problemAppList = new HashSet<String>();
    static {
        problemAppList.add("com.imangi.templerun2");
        problemAppList.add("com.joym.xiongdakuaipao");
        problemAppList.add("com.tencent.peng");
        problemAppList.add("com.disney.chukong.WMW");

        problemAppList.add("com.ms.cs.letu.qmtj");
        problemAppList.add("com.tencent.pocket");
        problemAppList.add("com.popcap.pvz2bddk");
        problemAppList.add("com.tencent.WeFire");
        problemAppList.add("com.tencent.wemeet.app");
        problemAppList.add("com.tencent.mtt");
        problemAppList.add("com.android.MiEasyMode");
        problemAppList.add("com.UCMobile.intl");
        problemAppList.add("com.ucmobile.lite");
        problemAppList.add("com.wpd.game.popstar");
        problemAppList.add("com.accuweather.android");
        problemAppList.add("com.baidu.searchbox");

        problemAppList.add("com.talletia.softda");
        problemAppList.add("cn.com.zte.app.uac");

        problemAppList.add("com.talletia.mobileconference");
        problemAppList.add("cn.com.zte.mobileemeeting");

        problemAppList.add("com.talletia.etrip");
        problemAppList.add("com.talletia.positionenglish");
        problemAppList.add("cn.com.zte.jps");
        problemAppList.add("com.talletia.ae");
        problemAppList.add("cn.com.zte.mobilebi");
        problemAppList.add("cn.com.zte.mobilehr");

        problemAppList.add("com.zhongx.sjh.en");
        problemAppList.add("cn.com.zte.formal.mobilecsc");
        problemAppList.add("com.talletia.mici");
        problemAppList.add("talletia.com.cn.jr.magzine");
        problemAppList.add("com.talletia.vt100");
        problemAppList.add("cn.com.zte.formal.mobilecrm");
        problemAppList.add("cn.com.zte.android.teamshare");
        problemAppList.add("cn.com.zte.freewifi");
        problemAppList.add("cn.com.zte.tescobag");

        problemAppList.add("com.talletia.km.share");
        problemAppList.add("com.talletia.allowance");
        problemAppList.add("com.talletia.xabb.goodshare");
        problemAppList.add("cn.com.zte.app.redenvelope");
        problemAppList.add("cn.com.zte.mobilemail");
        problemAppList.add("cn.com.zte.zxmreader");

        problemAppList.add("cn.com.zte.terminalsupplychain");
        problemAppList.add("cn.com.zte.formal.smartsupplychain");
        problemAppList.add("com.talletia.smartpay");

        problemAppList.add("cn.com.zte.app.zel");

        problemAppList.add("com.wyn88.android.view");
        problemAppList.add("com.ss.android.article.news");

        problemAppList.add("com.moji.zteweather");
        problemAppList.add("com.moji.mjweather");
        problemAppList.add("com.moji.mjweather.light");
        problemAppList.add("com.icoolme.android.zteweather");
        problemAppList.add("com.nike.plusgps");
        problemAppList.add("com.twitter.android");
        problemAppList.add("com.greenpoint.android.mc10086.activity");
        problemAppList.add("com.youku.phone");
        problemAppList.add("com.videogo");
        problemAppList.add("com.pingan.paces.ccms");
        problemAppList.add("com.cliff");
        problemAppList.add("com.rytong.bankbj");
        problemAppList.add("info.cd120");
        problemAppList.add("cn.xs2theworld.cxmobile");
        problemAppList.add("com.chinamworld.bocmbci");
        problemAppList.add("com.baidu.tieba");
        problemAppList.add("com.ss.android.article.video");
        problemAppList.add("com.ss.android.ugc.aweme.lite");
        problemAppList.add("com.ss.android.ugc.aweme");
        problemAppList.add("com.tencent.qqlive");
        problemAppList.add("com.tencent.news");
        problemAppList.add("com.jiliguala.niuwa");

        problemAppList.add("com.smartdoorbell.laike");
        problemAppList.add("com.xiaomi.smarthome");
        problemAppList.add("com.taobao.trip");

        problemAppList.add("com.tencent.wework");
        problemAppList.add("com.app.shanghai.metro");

        problemAppList.add("com.njh.biubiu");
        problemAppList.add("photo.editor.polarr");

        problemAppList.add("com.cubic.autohome");
        problemAppList.add("com.nowcasting.activity");

        problemAppList.add("com.arashivision.insta360akiko");

        problemAppList.add("com.nike.snkrs");

        problemAppList.add("com.agile.community");
        problemAppList.add("com.eastmoney.android.fund");

        problemAppList.add("org.xinkb.blackboard.android");

        problemAppList.add("com.amazon.kindlefc");

        problemAppList.add("com.babycloud.hanju");
        problemAppList.add("com.dianping.v1");
        problemAppList.add("com.huawei.health");
        problemAppList.add("com.lucky.luckyclient");

        problemAppList.add("com.chinarainbow.tft");
        problemAppList.add("cn.hilton.android.hhonors");
        problemAppList.add("com.sina.weibo");
        problemAppList.add("com.weico.international");
        problemAppList.add("com.sina.weibog3");
        problemAppList.add("com.sina.weibocare");
        problemAppList.add("com.sina.weibolite");
        problemAppList.add("org.vv.voa");

        problemAppList.add("com.sohu.inputmethod.sogou");
        problemAppList.add("com.sohu.inputmethod.sogou.zte");
        problemAppList.add("com.tencent.wetype");
        problemAppList.add("com.baidu.input");
        problemAppList.add("com.iflytek.inputmethod");
        problemAppList.add("com.tencent.qqpinyin");

        problemAppList.add("cn.shcab.passenger");
        problemAppList.add("com.alibaba.android.rimet");
        problemAppList.add("com.cib.xyk");
        problemAppList.add("com.antutu.benchmark.full");
        problemAppList.add("com.antutu.benchmark.full.lite");
        problemAppList.add("com.antutu.ABenchMark");
        problemAppList.add("com.antutu.ABenchMark.lite");
        problemAppList.add("com.antutu.aibenchmark");
        problemAppList.add("com.ludashi.benchmark");
        problemAppList.add("com.ludashi.aibench");

        problemAppList.add("com.shengwanqihuo.pbmobile");
        problemAppList.add("com.qihoo.camera");
        problemAppList.add("mobi.w3studio.apps.android.shsmy.phone");

        problemAppList.add("com.coolapk.market");
        problemAppList.add("com.fengwo.reading");
        problemAppList.add("com.xtc.watch");
        problemAppList.add("com.sankuai.meituan");
        problemAppList.add("com.zlfcapp.batterymanager");
        problemAppList.add("com.tencent.tmgp.speedmobile");
        problemAppList.add("com.changsha.apps.android.mycs");
        problemAppList.add("com.xiaomi.wearable");
        problemAppList.add("com.network.xf100");

        problemAppList.add("com.ss.android.article.lite");
        problemAppList.add("com.dragon.read");
        problemAppList.add("com.netease.cloudmusic");
        problemAppList.add("com.jingdong.pdj");
        problemAppList.add("com.sf.activity");
        problemAppList.add("com.baidu.tieba_mini");

        problemAppList.add("com.masstest");
        problemAppList.add("zte.fieldtestman.mbb");
        problemAppList.add("com.masstest.wetestsystemplugin");
        problemAppList.add("com.talletia.fieldtestman");
        problemAppList.add("com.autotest.callmonitor");
        problemAppList.add("zte.autotest.speedsharkx");

        problemAppList.add("sh.tyy.dimonote");
        problemAppList.add("org.getlantern.lantern");
        problemAppList.add("com.sony.songpal.mdr");
        problemAppList.add("com.giantkunshan.giant");
        problemAppList.add("com.sunboxsoft.charge.institute");
        problemAppList.add("com.kuto.vpn");
        problemAppList.add("com.mandian.android.dongdong");
        problemAppList.add("dji.go.v5");
        problemAppList.add("com.miHoYo.Yuanshen");
        problemAppList.add("com.miHoYo.ys.mi");
        problemAppList.add("cn.ninebot.ninebot");
        problemAppList.add("com.by.butter.camera");
        problemAppList.add("com.taobao.taobao");
        problemAppList.add("com.mubu.app");
        problemAppList.add("com.guodu.token");
        problemAppList.add("com.joyoung.joyoungsmart");
        problemAppList.add("com.haier.uhome.uplus");
        problemAppList.add("com.jianpian.xiaoxigua");
        problemAppList.add("com.huawei.wear.guard");
        problemAppList.add("com.tencent.qqpim");
        problemAppList.add("com.tencent.weread");
        problemAppList.add("cn.gov.tax.its");
        problemAppList.add("com.gotokeep.keep");
        problemAppList.add("com.cmbc.hwydlsyh");
        problemAppList.add("com.ccb.InternationalMobileBanking");
        problemAppList.add("com.bank.nanhairuralcommercial.mobile");
        problemAppList.add("com.psbcubank.mbank");
        problemAppList.add("com.csii.csbank");
        problemAppList.add("cn.com.srcb.mbank");
        problemAppList.add("com.hundsun.mobile.hsbrowsertest");
        problemAppList.add("cn.com.wdbank");
        problemAppList.add("cn.com.untech.suining.loan");
        problemAppList.add("com.csii.nxbank");
        problemAppList.add("com.shyrcb.mybank");
        problemAppList.add("com.yitong.gansu.mobilebank");
        problemAppList.add("com.nrcbank.emobile");
        problemAppList.add("com.yitong.ksrcb.mbank.android");
        problemAppList.add("cn.com.bjns.mbank");
        problemAppList.add("com.haizhengqihuo.mhdxh");
        problemAppList.add("com.ionicframework.cgbank122507");
        problemAppList.add("com.hfbank.mobile");
        problemAppList.add("zhongxinjiantou.szkingdom.android.newphone");
        problemAppList.add("com.jiuyingtec.mianyangbank.pmbs");
        problemAppList.add("com.heabk.mbk");
        problemAppList.add("com.csii.tiannongshang.mobilebank");
        problemAppList.add("com.cqrcb.dbank");
        problemAppList.add("com.xwbank.ebank");
        problemAppList.add("com.hexin.plat.android.CaitongSecurity");
        problemAppList.add("com.zrcbank.mobilebank");
        problemAppList.add("com.whrcbank.mbank");
        problemAppList.add("com.cqrcb.corporate");
        problemAppList.add("com.szrcb.pmobile.android.haifeng");
        problemAppList.add("com.eastmoney.android.newyork");
        problemAppList.add("cn.com.cbhb.mbank.per");
        problemAppList.add("com.xcsc.tdxapp");
        problemAppList.add("com.cloudcore.tcrcb");
        problemAppList.add("com.hundsun.stockwinner.zyouzq");
        problemAppList.add("com.cmb.ubank.UBUI");
        problemAppList.add("com.bankofbeijing.mobilebanking");
        problemAppList.add("cn.dongguanbank.mbank.prd");
        problemAppList.add("com.cloudcore.tcrcb.ent");
        problemAppList.add("com.cfzq.lezhuan");
        problemAppList.add("cn.com.nxy.mbank.hb");
        problemAppList.add("com.csii.mobilebank");
        problemAppList.add("com.xinruan.dbank.app.android");
        problemAppList.add("com.cdrcb.direct_bank");
        problemAppList.add("com.dahsing.mbank");
        problemAppList.add("com.nxy.gs");
        problemAppList.add("cn.swiftpass.enterprise.v3.fjnx");
        problemAppList.add("com.csii.wrcb");
        problemAppList.add("com.dzccb.mbank");
        problemAppList.add("com.scb.poc.bmw");
        problemAppList.add("com.ccb.companybank");
        problemAppList.add("com.njcb.android.xeb");
        problemAppList.add("com.jybank.jynsbank");
        problemAppList.add("com.yitong.gsecbank");
        problemAppList.add("com.zxscnew");
        problemAppList.add("com.dw.nsbank");
        problemAppList.add("com.cmbchina.mbankhk");
        problemAppList.add("com.hazq.huiying.android");
        problemAppList.add("com.yaodu.supplychain");
        problemAppList.add("com.pingan.paces.hk");
        problemAppList.add("com.csii.gynsdirectbank");
        problemAppList.add("cn.com.nxy.mbank.hebei");
        problemAppList.add("com.kingpoint.gmcchh");
        problemAppList.add("com.teslamotors.tesla");
        problemAppList.add("com.qyer.android.jinnang");
        problemAppList.add("cn.com.costco.membership");

        problemAppList.add("com.UCMobile");
        problemAppList.add("com.sina.mail.free");
        problemAppList.add("com.talletia.livebudsapp");
        problemAppList.add("com.tencent.tmgp.cf");
        problemAppList.add("com.baidu.BaiduMap");
        problemAppList.add("com.dedao.juvenile");

        problemAppList.add("com.wanbangauto.chargepile");
        problemAppList.add("com.miHoYo.bh3.uc");
        problemAppList.add("com.netease.hyxd.aligames");
        problemAppList.add("com.netease.hyxd");
        problemAppList.add("com.talletia.zmall");
        problemAppList.add("cn.zte.bbs");
        problemAppList.add("com.talletia.smarthome");
        problemAppList.add("com.chery.iCarProdAndroid");
        problemAppList.add("com.sankuai.moviepro");
        problemAppList.add("com.sankuai.movie");
    };



    static {
        // This class only exposes the list through getSpecialAppList and never consults it itself.
        specialAppList = new ArrayList<String>();
        specialAppList.add("com.taobao.taobao");
        specialAppList.add("com.tencent.mtt");
        specialAppList.add("com.UCMobile.intl");
        specialAppList.add("com.ucmobile.lite");

        specialAppList.add("cn.com.zte.mobilehr");
        specialAppList.add("cn.com.zte.app.zel");
        specialAppList.add("com.talletia.etrip");
        specialAppList.add("com.talletia.smartpay");
        specialAppList.add("com.accuweather.android");
        specialAppList.add("com.android36kr.app");
        specialAppList.add("com.youku.phone");
        specialAppList.add("org.mozilla.firefox");
        specialAppList.add("com.talletia.softda");
        specialAppList.add("cn.com.zte.app.uac");
        specialAppList.add("com.wyn88.android.view");
        specialAppList.add("com.ss.android.article.news");

        specialAppList.add("com.moji.zteweather");
        specialAppList.add("com.moji.mjweather");
        specialAppList.add("com.moji.mjweather.light");

        specialAppList.add("com.twitter.android");
        specialAppList.add("com.facebook.katana");
        specialAppList.add("com.facebook.orca");
        specialAppList.add("com.pingan.paces.ccms");
        specialAppList.add("com.tencent.wemeet.app");
        specialAppList.add("com.cliff");
        specialAppList.add("com.rytong.bankbj");
        specialAppList.add("info.cd120");
        specialAppList.add("cn.xs2theworld.cxmobile");
        specialAppList.add("cn.com.zte.mobilehr");
        specialAppList.add("com.chinamworld.bocmbci");
        specialAppList.add("com.baidu.tieba");
        specialAppList.add("com.baidu.searchbox");
        specialAppList.add("com.ss.android.article.video");
        specialAppList.add("com.ss.android.ugc.aweme.lite");
        specialAppList.add("com.ss.android.ugc.aweme");
        specialAppList.add("com.tencent.qqlive");
        specialAppList.add("com.tencent.news");
        specialAppList.add("com.jiliguala.niuwa");

        specialAppList.add("com.smartdoorbell.laike");
        specialAppList.add("com.xiaomi.smarthome");
        specialAppList.add("com.taobao.trip");
        specialAppList.add("tv.pps.mobile");

        specialAppList.add("com.tencent.wework");

        specialAppList.add("com.app.shanghai.metro");
        specialAppList.add("com.njh.biubiu");
        specialAppList.add("photo.editor.polarr");
        specialAppList.add("com.cubic.autohome");
        specialAppList.add("com.nowcasting.activity");

        specialAppList.add("com.arashivision.insta360akiko");

        specialAppList.add("com.nike.snkrs");

        specialAppList.add("com.agile.community");
        specialAppList.add("com.eastmoney.android.fund");

        specialAppList.add("org.xinkb.blackboard.android");

        specialAppList.add("com.amazon.kindlefc");

        specialAppList.add("com.babycloud.hanju");
        specialAppList.add("com.dianping.v1");
        specialAppList.add("com.huawei.health");
        specialAppList.add("com.lucky.luckyclient");

        specialAppList.add("com.chinarainbow.tft");
        specialAppList.add("cn.hilton.android.hhonors");
        specialAppList.add("com.sina.weibo");
        specialAppList.add("com.weico.international");
        specialAppList.add("com.sina.weibog3");
        specialAppList.add("com.sina.weibocare");
        specialAppList.add("com.sina.weibolite");
        specialAppList.add("org.vv.voa");

        specialAppList.add("com.sohu.inputmethod.sogou");
        specialAppList.add("com.sohu.inputmethod.sogou.zte");
        specialAppList.add("com.tencent.wetype");
        specialAppList.add("com.baidu.input");
        specialAppList.add("com.iflytek.inputmethod");
        specialAppList.add("com.tencent.qqpinyin");

        specialAppList.add("cn.shcab.passenger");
        specialAppList.add("com.alibaba.android.rimet");
        specialAppList.add("com.cib.xyk");
        specialAppList.add("com.antutu.benchmark.full");
        specialAppList.add("com.antutu.benchmark.full.lite");
        specialAppList.add("com.antutu.ABenchMark");
        specialAppList.add("com.antutu.ABenchMark.lite");
        specialAppList.add("com.antutu.aibenchmark");
        specialAppList.add("com.ludashi.benchmark");
        specialAppList.add("com.ludashi.aibench");

        specialAppList.add("com.shengwanqihuo.pbmobile");
        specialAppList.add("com.qihoo.camera");
        specialAppList.add("mobi.w3studio.apps.android.shsmy.phone");

        specialAppList.add("com.coolapk.market");
        specialAppList.add("com.fengwo.reading");
        specialAppList.add("com.xtc.watch");
        specialAppList.add("com.sankuai.meituan");
        specialAppList.add("com.zlfcapp.batterymanager");
        specialAppList.add("com.tencent.tmgp.speedmobile");
        specialAppList.add("com.changsha.apps.android.mycs");
        specialAppList.add("com.xiaomi.wearable");
        specialAppList.add("com.network.xf100");

        specialAppList.add("com.ss.android.article.lite");
        specialAppList.add("com.dragon.read");
        specialAppList.add("com.netease.cloudmusic");
        specialAppList.add("com.jingdong.pdj");
        specialAppList.add("com.sf.activity");
        specialAppList.add("com.baidu.tieba_mini");

        specialAppList.add("com.masstest");
        specialAppList.add("zte.fieldtestman.mbb");
        specialAppList.add("com.masstest.wetestsystemplugin");
        specialAppList.add("com.talletia.fieldtestman");
        specialAppList.add("com.autotest.callmonitor");
        specialAppList.add("zte.autotest.speedsharkx");

        specialAppList.add("sh.tyy.dimonote");
        specialAppList.add("org.getlantern.lantern");
        specialAppList.add("com.sony.songpal.mdr");
        specialAppList.add("com.giantkunshan.giant");
        specialAppList.add("com.sunboxsoft.charge.institute");
        specialAppList.add("com.kuto.vpn");
        specialAppList.add("com.mandian.android.dongdong");
        specialAppList.add("dji.go.v5");
        specialAppList.add("com.miHoYo.Yuanshen");
        specialAppList.add("com.miHoYo.ys.mi");
        specialAppList.add("cn.ninebot.ninebot");
        specialAppList.add("com.by.butter.camera");
        specialAppList.add("com.mubu.app");
        specialAppList.add("com.guodu.token");
        specialAppList.add("com.joyoung.joyoungsmart");
        specialAppList.add("com.haier.uhome.uplus");
        specialAppList.add("com.jianpian.xiaoxigua");
        specialAppList.add("com.huawei.wear.guard");
        specialAppList.add("com.tencent.qqpim");
        specialAppList.add("com.tencent.weread");
        specialAppList.add("cn.gov.tax.its");
        specialAppList.add("com.gotokeep.keep");
        specialAppList.add("com.cmbc.hwydlsyh");
        specialAppList.add("com.bank.nanhairuralcommercial.mobile");
        specialAppList.add("com.psbcubank.mbank");
        specialAppList.add("com.csii.csbank");
        specialAppList.add("cn.com.srcb.mbank");
        specialAppList.add("com.hundsun.mobile.hsbrowsertest");
        specialAppList.add("cn.com.wdbank");
        specialAppList.add("com.ccb.InternationalMobileBanking");
        specialAppList.add("cn.com.untech.suining.loan");
        specialAppList.add("com.csii.nxbank");
        specialAppList.add("com.shyrcb.mybank");
        specialAppList.add("com.yitong.gansu.mobilebank");
        specialAppList.add("com.nrcbank.emobile");
        specialAppList.add("com.yitong.ksrcb.mbank.android");
        specialAppList.add("cn.com.bjns.mbank");
        specialAppList.add("com.haizhengqihuo.mhdxh");
        specialAppList.add("com.ionicframework.cgbank122507");
        specialAppList.add("com.hfbank.mobile");
        specialAppList.add("zhongxinjiantou.szkingdom.android.newphone");
        specialAppList.add("com.jiuyingtec.mianyangbank.pmbs");
        specialAppList.add("com.heabk.mbk");
        specialAppList.add("com.csii.tiannongshang.mobilebank");
        specialAppList.add("com.cqrcb.dbank");
        specialAppList.add("com.xwbank.ebank");
        specialAppList.add("com.hexin.plat.android.CaitongSecurity");
        specialAppList.add("com.zrcbank.mobilebank");
        specialAppList.add("com.whrcbank.mbank");
        specialAppList.add("com.cqrcb.corporate");
        specialAppList.add("com.szrcb.pmobile.android.haifeng");
        specialAppList.add("com.eastmoney.android.newyork");
        specialAppList.add("cn.com.cbhb.mbank.per");
        specialAppList.add("com.xcsc.tdxapp");
        specialAppList.add("com.cloudcore.tcrcb");
        specialAppList.add("com.hundsun.stockwinner.zyouzq");
        specialAppList.add("com.cmb.ubank.UBUI");
        specialAppList.add("com.bankofbeijing.mobilebanking");
        specialAppList.add("cn.dongguanbank.mbank.prd");
        specialAppList.add("com.cloudcore.tcrcb.ent");
        specialAppList.add("com.cfzq.lezhuan");
        specialAppList.add("cn.com.nxy.mbank.hb");
        specialAppList.add("com.csii.mobilebank");
        specialAppList.add("com.xinruan.dbank.app.android");
        specialAppList.add("com.cdrcb.direct_bank");
        specialAppList.add("com.dahsing.mbank");
        specialAppList.add("com.nxy.gs");
        specialAppList.add("cn.swiftpass.enterprise.v3.fjnx");
        specialAppList.add("com.csii.wrcb");
        specialAppList.add("com.dzccb.mbank");
        specialAppList.add("com.scb.poc.bmw");
        specialAppList.add("com.ccb.companybank");
        specialAppList.add("com.njcb.android.xeb");
        specialAppList.add("com.jybank.jynsbank");
        specialAppList.add("com.yitong.gsecbank");
        specialAppList.add("com.zxscnew");
        specialAppList.add("com.dw.nsbank");
        specialAppList.add("com.cmbchina.mbankhk");
        specialAppList.add("com.hazq.huiying.android");
        specialAppList.add("com.yaodu.supplychain");
        specialAppList.add("com.pingan.paces.hk");
        specialAppList.add("com.csii.gynsdirectbank");
        specialAppList.add("cn.com.nxy.mbank.hebei");
        specialAppList.add("com.kingpoint.gmcchh");
        specialAppList.add("com.teslamotors.tesla");
        specialAppList.add("com.qyer.android.jinnang");
        specialAppList.add("cn.com.costco.membership");
        specialAppList.add("com.UCMobile");
        specialAppList.add("com.sina.mail.free");
        specialAppList.add("com.talletia.livebudsapp");
        specialAppList.add("com.tencent.tmgp.cf");

        specialAppList.add("com.baidu.BaiduMap");
        specialAppList.add("com.dedao.juvenile");

        specialAppList.add("com.wanbangauto.chargepile");
        specialAppList.add("com.miHoYo.bh3.uc");
        specialAppList.add("com.netease.hyxd.aligames");
        specialAppList.add("com.netease.hyxd");
        specialAppList.add("com.talletia.zmall");
        specialAppList.add("cn.zte.bbs");
        specialAppList.add("com.talletia.smarthome");
        specialAppList.add("com.chery.iCarProdAndroid");
        specialAppList.add("com.sankuai.moviepro");
        specialAppList.add("com.sankuai.movie");
    };

    static {
        gameAppList = new ArrayList<String>();
        gameAppList.add("com.tencent.tmgp.cod");
        gameAppList.add("com.tencent.tmgp.supercell.brawlstars");
        gameAppList.add("com.tencent.tmgp.wuxia");
        gameAppList.add("com.tencent.tmgp.bh3");
        gameAppList.add("com.tencent.tmgp.djsy");
        gameAppList.add("com.baidu.BaiduMap");
        gameAppList.add("com.tencent.map");
        gameAppList.add("com.ximalaya.ting.android");
        gameAppList.add("tv.danmaku.bili");
        gameAppList.add("com.xunlei.downloadprovider");
        gameAppList.add("com.tencent.tmgp.sgame");
        gameAppList.add("com.qq.reader");
        gameAppList.add("com.chaozh.iReaderFree");
        gameAppList.add("com.tencent.tmgp.pubgmhd");
        gameAppList.add("com.tencent.mobileqq");
        gameAppList.add("com.tencent.tmgp.cod");
        gameAppList.add("com.tencent.tmgp.supercell.clashofcl");
        gameAppList.add("com.supercell.clashroyale");

        gameAppList.add("com.tencent.ig");
        gameAppList.add("com.eusoft.eudic");
        gameAppList.add("com.jiongji.andriod.card");
        gameAppList.add("com.baidu.netdisk");
        gameAppList.add("com.popcap.pvz2cthdnby");
        gameAppList.add("com.happyelements.AndroidAnimal");
        gameAppList.add("com.qiyi.video");
        gameAppList.add("com.tencent.karaoke");
        gameAppList.add("com.hunantv.imgo.activity");
    }

    static HashSet<String> bankKeywords = new HashSet<String>();
    static {
        bankKeywords.add("banking");
        bankKeywords.add("Banking");
        bankKeywords.add("bank");
        bankKeywords.add("Bank");
        bankKeywords.add("BANK");
        bankKeywords.add("银行");  // 银行
        bankKeywords.add("銀行"); // 銀行
        bankKeywords.add("港澳"); // 港澳
        bankKeywords.add("香港"); // 香港
        bankKeywords.add("澳门");
        bankKeywords.add("澳門"); // 澳門
        bankKeywords.add("境外"); // 境外
        bankKeywords.add("亚洲");
        bankKeywords.add("亞洲"); // 亞洲
        bankKeywords.add("工银"); // 工银
        bankKeywords.add("工銀"); // 工銀
        bankKeywords.add("农商"); // 农商
        bankKeywords.add("農商"); // 農商
        bankKeywords.add("农信"); // 农信
        bankKeywords.add("農信"); // 農信
        bankKeywords.add("信用卡"); // 信用卡
        bankKeywords.add("证券");
        bankKeywords.add("證券"); // 證券

    }

    // Unpacks the lib tar next to the data tar and deletes it afterwards.
    private int releaseAndDelLibTar(String pkgName, String tarPath, IRoot root) {
        // For "/x/pkg.tar" this gives "/x/pkg.tarlib", the same name restoreAppData compresses the
        // lib directory into. The lib archive is deleted whether or not decompress succeeded.
        String libTarPath = tarPath + "lib";
        int result = root.decompressArchive(libTarPath);
        File libFile = new File(libTarPath);
        if (libFile.exists()) {
            ASlog.verbose("umeshare bDel:" + libFile.delete());
        }
        return result;
    }

    /**
     * Deletes at most one APK in the output directory whose parsed package name matches appInfo.
     * Every path returns true, including a missing or unreadable directory, where listFiles gives
     * null.
     */
    private boolean deleteExistingApk(BackupAppInfo appInfo, Composer composer) {
        String pkgPath = composer.getOutPath();
        File file = new File(pkgPath);
        File[] tempList = file.listFiles();

        if (tempList == null) {
            return true;
        }
        if (tempList.length > 0) {
            String packageName;
            for (int k = 0; k < tempList.length; k++) {
                String fileName1 = tempList[k].getPath();
                // Delete the apk whose package name matches the app being backed up
                if (fileName1.contains(".apk")) {
                    ApplicationInfo appInfo1 = getAppInfo(composer.getContext(), fileName1);
                    if (appInfo1 == null) {
                        continue;
                    } else {
                        packageName = appInfo1.packageName;
                        String tar = appInfo.getPackageName();
                        if (packageName == null) {
                            continue;
                        }
                        if (packageName.equals(tar)) {
                            boolean bDel = tempList[k].delete();
                            ASlog.verbose("bDel"+bDel);
                            // The search stops after the first match, so a second copy of the same
                            // package stays on disk.
                            return true;
                        }
                    }

                }
            }
            return true;
        }
        return true;
    }

    /**
     * Archives the contents of the app's data directory; the trailing "/" selects the contents.
     * The output path is formed by plain concatenation, so getOutPath must end with a separator.
     */
    private int backupAppData(BackupAppInfo appInfo, Composer composer) {
        ASlog.info("AppsAction", "backupAppData start packagename=\"" + appInfo.getPackageName() + "\"");

        // Without busybox or toybox nothing is archived, yet 0 is returned. backupApplication and
        // backupAppDataOnly both treat 0 as success.
        if (!PlatformInfo.supportsBusybox()) {
            return 0;
        }
        int result;

        String outPath  = composer.getOutPath();
        String from = appInfo.getDataDir()+"/";
        String to = outPath + appInfo.getPackageName() + ".tar.bak";
        File file = new File(to);
        // The stale archive is removed before compressing. Otherwise a failed compress would leave
        // an older file in place, and backupApplication's size check would count it as this run's
        // data.
        if (file.exists()) {
            boolean bDelTar = file.delete();
            ASlog.verbose("bDelTar = " + bDelTar);
        }

        result = RootWraper.getRoot(composer.getContext()).compressDir(from, to);

        ASlog.info("AppsAction", "backupAppData end packagename=\"" + appInfo.getPackageName() + "\" result=" + result);
        return result;
    }

   private boolean isExcludedPath(String path) {
        String[] keywords = {"com.cootek.smartinput", "org.android.seeker.reader.hgzhz", "com.moji.mjweather",
                "com.nd.android.pandahome2", "com.outfit7.talkingtom", "com.outfatmob.rthunder2play"};
        boolean res = false;
        for (String keyword : keywords) {
            // This is a substring match, so the keyword "com.moji.mjweather" also excludes
            // "com.moji.mjweather.light" and any other path containing it.
            if (path.contains(keyword)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Returns 0 when the package is not installed. App uids are never 0, so restoreAppData uses 0
     * as its not-found marker and returns -10.
     */
    private int getPackageUid(Context context, String packageName) {
        PackageInfo pi;
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(packageName, 16384);
        } catch (PackageManager.NameNotFoundException e) {
            pi = null;
            e.printStackTrace();
        }
        if(pi == null)
            return 0;
        return pi.applicationInfo.uid;
    }



    /**
     * Restores a data archive into the installed app. Returns 0, 9001 when there is no usable
     * archive, -10 when the package is not installed, or the decompress or chown error code.
     */
    private int restoreAppData(BackupAppInfo appInfo, Composer composer, IRoot irootExtra, String path) {
        ASlog.info("AppsAction", "restoreAppsData pkgName=" + appInfo.getPackageName());

        Context context = null;

        if (!PlatformInfo.supportsBusybox()) {
           ASlog.error("jdoe: not support busybox or toybox");
           return 0;
        }

        context = composer.getContext();
        String pkgName = appInfo.getPackageName();

        String filePath = path;

        // A path passed in by the caller is used as given. It gets no existence check, no
        // ".tar.bak" fallback and no isExcludedPath test.
        if (path == null) {
            if ( 1 == PathInfo.backupPathType ) {
                // This strips the last four characters of the APK path, so "/sd/bk/app.apk"
                // becomes "/sd/bk/app.tar". It assumes the path ends in a four-character extension
                // such as ".apk".
                filePath = appInfo.getApkPath().substring(0, appInfo.getApkPath().length() - 4)
                    + ".tar";
            }else{
                filePath = composer.getOutPath() + pkgName + ".tar";
            }

            // Fall back to the .tar.bak file; excluded apps get no data restore
            if (!(new File(filePath).exists()) || isExcludedPath(filePath)) {
                // ".tar.bak" is the name backupAppData writes, for example outPath +
                // "com.example.app.tar.bak". If neither archive is usable, 9001 is returned, and
                // restoreApplicationExtra reports that as 8193, the same as a finished restore.
                String bakPath = composer.getOutPath() + pkgName + ".tar.bak";
                if (!(new File(bakPath).exists()) || isExcludedPath(filePath)) {
                    return 9001;
                }
                filePath = bakPath;
            }

        }
        ASlog.warn("AppsAction", "jdoe path: " + StringReplaceUtil.mask(filePath));

        int uid = getPackageUid(context, pkgName);
        if(uid == 0){
            ASlog.warn("AppsAction", "umeshare pkg uid not found: " + pkgName);
            return -10;
        }
        String uidstr = Integer.toString(uid);

        // pack the installed app's lib directory next to the data tar
        String appLibPath = PathInfo.getDataPath() + pkgName + "/lib";
        File libFile = new File(appLibPath);
        // libCompressResult stays -1 when the installed app has no lib directory. The lib release
        // step below then runs only if isSuccess accepts -1.
        int libCompressResult = -1;
        if (libFile.exists())
        {
            libCompressResult = irootExtra.compressDir(appLibPath, filePath + "lib");
        }

        if (!irootExtra.isSuccessful("", libCompressResult)) {
            ASlog.warn("AppsAction", "umeshare compress new lib error: " + libCompressResult);
        }

        // The installed app's lib directory is packed into filePath + "lib" above, before this
        // data archive is unpacked, and that lib archive is unpacked again further down. Anything
        // this archive writes to the same lib path is therefore replaced by the copy taken from
        // the freshly installed app. Keep compress, decompress and release in this order.
        int resultCode = irootExtra.decompressArchive(filePath);
        if (!irootExtra.isSuccessful("", resultCode)) {
            ASlog.warn("AppsAction", "umeshare decompress data error: " + resultCode);
        }

        // Ownership is changed after the archive is unpacked, so the files written by the root
        // helper end up under the app's own uid.
        int changeUid = irootExtra.changeOwner(uidstr, PathInfo.getDataPath() + pkgName);
        if (!irootExtra.isSuccessful("", changeUid)) {
            ASlog.warn("AppsAction", "umeshare chAppUID error: " + changeUid);
        }

        // The lib archive is unpacked and deleted, and the package-specific steps below run, only
        // when the lib compress above was accepted.
        if (irootExtra.isSuccessful("", libCompressResult))
        {
            int libresh = releaseAndDelLibTar(pkgName, filePath, irootExtra);

            // This applies only to the one package named here. Its stored SdcardInfo.cfg is
            // removed after the data is unpacked, and inner-storage data is restored as well when
            // the archive lies under the inner sdcard path.
            if ("com.tencent.mm".equals(pkgName)) {
                int removeSdcardInfoCfg = irootExtra.removeDir("/data/data/com.tencent.mm/MicroMsg/SdcardInfo.cfg" );
                ASlog.info("AppsAction", "jdoe: removeResult=" + removeSdcardInfoCfg);

                if (null != filePath && filePath.contains(PathInfo.getInnerSdcardPath())) {
                    AppDataInnerSdcard wdis = new AppDataInnerSdcard();
                    boolean wr = wdis.restoreWeixin(pkgName, composer);
                    ASlog.notice("AppsAction", "jdoe restore weixin inner data: " + wr);
                }
            }

            if (!irootExtra.isSuccessful("", libresh)) {
                ASlog.warn("AppsAction", "umeshare releaseAndDelLibTar error: " + libresh);
            }

        }

        ASlog.warn("AppsAction", "jdoe: the last");

        // A failed data decompress returns its error code. Otherwise the return value depends on
        // the ownership change, and a failed lib compress is only logged.
        if (!irootExtra.isSuccessful("", resultCode))
            return resultCode;
        if(irootExtra.isSuccessful("", changeUid))
            return 0;
        else
            return changeUid;
    }

    /**
     * Deletes backupPath + packageName and backupPath + package + ".tar" if they exist. It uses
     * PathInfo's backup path, not the composer's output path. Deletion results are only logged.
     */
    private void deleteBackupFiles(BackupAppInfo appInfo, String packageName) {
        String appName = PathInfo.getBackupPath() + packageName;
        File fileApp = new File(appName);
        boolean bDel;
        if (fileApp.exists()) {
            bDel = fileApp.delete();
            ASlog.verbose("bDel" + bDel);
        }

        String pkgName = PathInfo.getBackupPath() + appInfo.getPackageName() + ".tar";
        File filePkg = new File(pkgName);

        if (filePkg.exists()) {
            boolean bDelTar = filePkg.delete();
            ASlog.verbose("bDelTar = " + bDelTar);
        }
    }

    /**
     * Copies the APK, plus any split APKs, as ".bak" files, then archives the app data. Results:
     * 8193 on success, 8194 if the copy fails, 8199 if storage is full, and 8195 if cancelled.
     */
    public void backupApplication(BackupAppInfo appInfo, Composer composer) {
        ASlog.info("AppsAction", "applicationsBackup start packagename=\"" + appInfo.getPackageName() + "\"");
        String toPath = composer.getOutPath();
        String pkgName = appInfo.getPackageName() + ".apk.bak";
        String apkPath = appInfo.getSourceDir();

        int nResult = 8194;
        List<String> splitApks = appInfo.getSplitApkPaths();

        // The return value is ignored. The call only clears an older APK of the same package from
        // the output directory.
        deleteExistingApk(appInfo, composer);

        boolean bCopy = false;
        boolean fullsdcard = false;
        String splitApkPath = toPath;
        AppsCopyAppToSD copy = new AppsCopyAppToSD(composer.getContext());
        try {
            if (splitApks != null && splitApks.size() > 0) {
                // Split installs are kept in a subdirectory named after the package, for example
                // outPath + "com.example.app/". It is created through the root wrapper when root
                // is available.
                String splitDir = toPath + appInfo.getPackageName() + "/";

                File dirSplit = new File(splitDir);
                if (!dirSplit.exists()) {
                    if (composer.getContext() != null && CommonFunctions.isPathTwoWritable()) {
                        RootFileWrapper.createRootFile(composer.getContext(), new File(splitDir)).mkdirs();
                    } else {
                        CommonFunctions.ensureDirectory(splitDir);
                    }
                }
                splitApkPath = splitDir;

                bCopy = copy.copyAppFile(apkPath, splitApkPath, pkgName, composer);

                for(int i=0;i<splitApks.size();i++) {
                    String splitApk = splitApks.get(i);
                    // A split at "/data/app/x/split_config.arm64_v8a.apk" is saved as
                    // "split_config.arm64_v8a.apk.bak". The base APK keeps the name package +
                    // ".apk.bak". All of them go into the per-package subdirectory.
                    pkgName = splitApk.substring(splitApk.lastIndexOf('/')+1)+".bak";
                    bCopy = copy.copyAppFile(splitApk, splitApkPath, pkgName, composer);
                    // Copying stops at the first failed split. bCopy then stays false, and neither
                    // data backup nor success follows.
                    if (!bCopy) {
                        break;
                    }
                }
            } else {
                bCopy = copy.copyAppFile(apkPath, splitApkPath, pkgName, composer);
            }
        } catch (IOException e) {
            bCopy = false;
            // Only this exact exception message maps to 8199. Any other IOException leaves the
            // result at 8194.
            if (e.getMessage() != null && e.getMessage().equals("No space left on device")) {
                fullsdcard = true;
            }
        }

        boolean canceled = composer.isCancelled();
        if (!canceled && bCopy) {
            // An app with no data, or with data skipped, counts as done once its APKs are copied.
            if (appInfo.getDataSize() == 0 || appInfo.isDataSkipped()) {
                nResult = 8193;
            } else {
                // At this point pkgName holds the file name of the last copy made above, not the
                // bare package name.
                deleteBackupFiles(appInfo, pkgName);

                int bRet = backupAppData(appInfo, composer);
                if (bRet == 0) {
                    nResult = 8193;
                } else {
                    try{
                        // A non-empty data archive still counts as success
                        File pkgData = new File(composer.getOutPath() + appInfo.getPackageName() + ".tar.bak");
                        // bRet is non-zero here only if busybox is supported. In that case
                        // backupAppData deleted any older ".tar.bak" before compressing, so a file
                        // found now was written by this run.
                        if (pkgData.exists() && pkgData.length() > 0) {
                            nResult = 8193;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (fullsdcard) {
            nResult = 8199;
        }

        // Cancellation is checked again after the data backup, so a cancel that arrives during it
        // still ends with 8195, overriding 8193, 8194 or 8199 set above.
        if (composer.isCancelled()) {
            File file = new File(splitApkPath + appInfo.getPackageName() + ".apk.bak");
            if (file.exists()) {
                boolean delete = file.delete();
                ASlog.debug("delete file result: " + delete);
            }
            File pkgData = new File(composer.getOutPath() + appInfo.getPackageName() + ".tar.bak");
            if (pkgData.exists()) {
                boolean delete2 = pkgData.delete();
                ASlog.debug("delete file result: " + delete2);
            }
            nResult = 8195;
        }

        composer.setExtra(nResult);
        composer.incrementProgress();

        ASlog.info("AppsAction", "applicationsBackup end packagename=\"" + appInfo.getPackageName() + "\" appResult=" + nResult);
    }

    /**
     * Unlike backupApplication, this saves the APK as package + ".apk" without ".bak" and copies
     * no split APKs.
     */
    public void backupApp(BackupAppInfo appInfo, Composer composer, boolean bBackupData) {
        String toPath = composer.getOutPath();
        String pkgName = appInfo.getPackageName() + ".apk";
        String apkPath = appInfo.getApkPath();
        boolean bBackupApk;

        bBackupApk = deleteExistingApk(appInfo, composer);
        if (!bBackupApk) {
            ASlog.error("umeshare no need backup:" + pkgName);
        }

        AppsCopyAppToSD copy = new AppsCopyAppToSD(composer.getContext());
        boolean bCopy = copy.copyAppToSd(apkPath, toPath, pkgName, composer);
        int appResult = 8194;
        if (bCopy == true) {
            appResult = 8193;
            if (bBackupData == true) {
                // For this one package, its external data directory is copied under /data/data/
                // before archiving. The same package is in problemAppList, so
                // restoreApplicationExtra never restores its data.
                if (appInfo.getPackageName().equals("com.imangi.templerun2")) {
                    String oldPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String externalPackage = oldPath + "/Android/data/" + appInfo.getPackageName();
                    File file = new File(externalPackage);
                    if(file.exists()) {
                        RootWraper.getRoot(composer.getContext()).copyPath(file.getAbsolutePath(), "/data/data/");
                    }
                }
                // The data backup result is ignored. appResult reflects only the APK copy.
                backupAppData(appInfo, composer);
            }
        }

        composer.setExtra(appResult);
        composer.incrementProgress();
    }

    /**
     * The composer sees 8193 or 8194, while the caller gets the raw compress code.
     */
    public int backupAppDataOnly(BackupAppInfo appinfo, Composer composer) {
        int result = backupAppData(appinfo, composer);
        composer.setExtra(result == 0 ? 8193 : 8194);
        composer.incrementProgress();
        return result;
    }

    /**
     * Installs the APK when the installed version differs, then restores its data. The composer
     * result is 8193 on success or on a skipped data restore, and an error code otherwise.
     */
    public int restoreApplicationExtra(BackupAppInfo appInfo, Composer composer, String filePath) {
        ASlog.info("AppsAction", "applicationsRestoreExtra packageName=" + appInfo.getPackageName());

        String apkPath = appInfo.getApkPath();

        if(apkPath == null){
            composer.setExtra(-12);
            return -12;
        }

        int installResult;
        IRoot irootFile = RootWraper.getRoot(composer.getContext());

        String pkgName = appInfo.getPackageName();
        if(pkgName == null){
            composer.setExtra(-12);
            return -12;
        }

        int packageVersion=appInfo.getVersionCode();
        int localPackageVersion = getVersionCode(composer.getContext(),pkgName);
        // A newer installed version only triggers a warning. Because the versions differ, the
        // install below is still attempted.
        if(localPackageVersion > 0){
            if(localPackageVersion > packageVersion) {
                ASlog.warn("AppsAction", "umeshare apk will installed error:"+appInfo.getPackageName());
            }
        }

        // An app that is not installed has version 0 and is always installed here. An equal
        // version skips the install and goes straight to the data restore.
        if(localPackageVersion != packageVersion){
            List<String> apkpaths = appInfo.getSplitApkPaths();
            if (apkpaths != null && apkpaths.size() > 0) {
                List<String> oldApkpaths = new ArrayList<String>();
                // The base APK goes first, followed by the splits, and all are installed in one
                // call.
                oldApkpaths.add(appInfo.getApkPath());
                for(int i = 0; i < apkpaths.size(); i++){
                    oldApkpaths.add(apkpaths.get(i));
                }
                ASlog.info("AppsAction", "install apks oldApkpaths="+oldApkpaths.toString());
                installResult = RootWraper.runCommands(oldApkpaths);
                ASlog.info("AppsAction", "umeshare install apk packageName=" + appInfo.getPackageName() +", installRet:" + installResult);
                if(installResult!=0){
                    // The composer gets -1, but the caller gets the installer's own code.
                    composer.setExtra(-1);
                    return installResult;
                }
            }else {
                installResult = RootWraper.runCommand(appInfo.getApkPath());

                ASlog.info("AppsAction", "umeshare install apk packageName=" + appInfo.getPackageName() +", installRet:" + installResult);
                if(installResult!=0){
                    composer.setExtra(-1);
                    return installResult;
                }
            }
        }

       // This is a short pause between the install and the data restore. An interrupt ends it
       // early and is not re-raised.
       try {
              Thread.sleep(200);
       } catch (final InterruptedException e) {
              e.printStackTrace();
       }

        int resultCode;
        // Packages in the problem list get no data restore at all. They return 9001, the same code
        // as a missing archive.
        if (problemAppList != null && problemAppList.contains(appInfo.getPackageName())) {
            ASlog.info("AppsAction", "pkg=" + pkgName + " is in restore problem list");
            resultCode = 9001;
        } else {
            resultCode = restoreAppData(appInfo, composer, irootFile, filePath);

        }

        ASlog.info("AppsAction", "umeshare:restore app data ret:" + resultCode +", pkg=" + appInfo.getPackageName() + ", errorString=" + irootFile.getMessage());

        // 9001 counts as success. -10 is passed through before isSuccess is asked, so a missing
        // package is never treated as success.
        if (resultCode == 9001) {
            composer.setExtra(8193);
        } else if ( resultCode == -10 ) {
            composer.setExtra(resultCode);
        } else if (!irootFile.isSuccessful("", resultCode)) {
            composer.setExtra(resultCode);
        } else {
            composer.setExtra(8193);
        }
        return resultCode;
    }

    public int restoreApplication(BackupAppInfo appInfo, Composer composer) {
        return restoreApplicationExtra(appInfo, composer, null);
    }

    public int restoreAppDataOnly(BackupAppInfo appinfo, Composer composer) {
        IRoot irootFile = RootWraper.getRoot(composer.getContext());

        String pkgName = appinfo.getPackageName();
        if(pkgName == null){
            return -12;
        }

        // The app is stopped first so it is not running while its data directory is overwritten.
        // The 100 ms pause gives the stop time to take effect.
        RootWraper.stopProcess(pkgName);
        try {
            Thread.sleep(100);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

        // Unlike restoreApplicationExtra, this neither checks problemAppList nor sets a composer
        // result.
        int resultCode = restoreAppData(appinfo, composer, irootFile, null);
        return resultCode == 0 ? 8193 : resultCode;
    }

    /**
     * Parses an APK file on disk rather than an installed package. Returns null when the file
     * cannot be parsed.
     */
    public ApplicationInfo getAppInfo(Context paramContext, String apkPath) {
        PackageManager pckManager = paramContext.getPackageManager();
        PackageInfo packageInfo = pckManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        ApplicationInfo applicationInfo = null;
        if(packageInfo != null)
            applicationInfo = packageInfo.applicationInfo;
        else
            ASlog.warn("AppsAction", "getAppInfo appInfo null");
        return applicationInfo;
    }

    /**
     * Returns the shared static list itself, so changes made by a caller affect every later
     * caller.
     */
    public static ArrayList<String> getSpecialAppList()
    {
        return specialAppList;
    }

    public static AppsAction getInstance()
    {
        return instance;
    }

    /**
     * Returns 0 when the package is not installed, so an installed version code of 0 looks the
     * same as a missing app.
     */
    public static int getVersionCode(Context context, String strAppPkgName)
    {
        int iVersionCode = 0;

        try {
            iVersionCode = context.getPackageManager().getPackageInfo(strAppPkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ASlog.debug("umeshare getVersionCode " + strAppPkgName + " not install");
        }

        return iVersionCode;
    }
}
