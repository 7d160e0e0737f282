/*
 * Static facade over NBReYunAgent that logs each call and forwards it: init, page start and end,
 * activity pause and resume, and a page-end counter. beforePause and beforeResume run first inside
 * onPause and onResume, but their bodies are empty.
 */
package cn.dradaria.cloud.common.statistic;

import android.content.Context;

import cn.dradaria.cloud.utils.LogUtil;

public class NBStatistics {
    public static void beforePause(Context context) {
    }

    public static void beforeResume(Context context) {
    }

    /**
     * Records the page end as a counted custom event under pageName, not as a session end the way
     * pageEnd does.
     */
    public static void countPageEnd(Context context, String pageName) {
        LogUtil.d("REYUN_OPEN onPageEnd tag is " + pageName);
        NBReYunAgent.countEvent(pageName);
    }

    public static void initReYun(Context context, boolean isTestEvn) {
        // The log always prints true for the open flag; only the test flag picks the SDK
        // environment downstream.
        LogUtil.d("reyun open = " + true + " isTest is " + isTestEvn);
        NBReYunAgent.initReYun(context, isTestEvn);
    }

    public static void pageEnd(String tag) {
        LogUtil.d("REYUN_OPEN onPageEnd tag is " + tag);
        NBReYunAgent.endPage(tag);
    }

    public static void pageStart(String tag) {
        LogUtil.d("REYUN_OPEN onPageStart tag is " + tag);
        NBReYunAgent.startPage(tag);
    }

    public static void onPause(Context c, String className) {
        NBStatistics.beforePause(c);
        {
            LogUtil.d("REYUN_OPEN onPause className is " + className);
            NBReYunAgent.onPause(c, className);
        }
    }

    public static void onResume(Context c, String className) {
        NBStatistics.beforeResume(c);
        {
            LogUtil.d("REYUN_OPEN onResume className is " + className);
            NBReYunAgent.onResume(c, className);
        }
    }

}
