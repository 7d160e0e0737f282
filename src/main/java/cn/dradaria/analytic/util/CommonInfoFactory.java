package cn.dradaria.analytic.util;

import android.content.Context;

import cn.dradaria.analytic.sdk.NubiaConfig;
import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Turns report texts into records: a text longer than SLICE characters is cut into slices that
 * share one id, and the records go in groups of at most GROUP, one group a request.
 */
public class CommonInfoFactory {
    private static final int SLICE = 4000;
    private static final int GROUP = 50;
    private static int seqNumber;

    public static ArrayList<ArrayList<ReportInfoBean>> createReportInfoGroups(Context context, List<String> reports) {
        ArrayList<ArrayList<ReportInfoBean>> groups = new ArrayList<>();
        ArrayList<ReportInfoBean> group = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String report : reports) {
            String id = UUID.randomUUID().toString();
            int slices = Math.max(1, (report.length() + SLICE - 1) / SLICE);
            for (int i = 0; i < slices; i++) {
                ReportInfoBean bean = new ReportInfoBean();
                bean.setAppId(NubiaConfig.appId);
                bean.setStartTime(now);
                bean.setBigDataId(id);
                bean.setValue(report.substring(i * SLICE, Math.min(report.length(), (i + 1) * SLICE)));
                bean.setSlice(slices);
                bean.setSlicePos(i);
                synchronized (CommonInfoFactory.class) {
                    bean.setSeqNumber(++seqNumber);
                }
                group.add(bean);
                if (group.size() == GROUP) {
                    groups.add(group);
                    group = new ArrayList<>();
                }
            }
        }
        if (!group.isEmpty()) {
            groups.add(group);
        }
        return groups;
    }
}
