/*
 * Singleton front end that forwards each call to ReYunSDKManager. The first getInstance call
 * creates the instance and runs the manager's initCore; setEnvironment is static and needs no
 * instance.
 */
package com.dradaria.reyun.sdk;

import android.content.Context;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunConst;

import java.util.Map;

public class ReYunSDK {


    public enum Environment {
        Release, Dev, Test,Debug
    }
    public enum EventSwitch {
        Off, On
    }

    private ReYunSDK() {
        ReYunSDKManager.getManager().initCore();
    }

    private static ReYunSDK instance;

    /**
     * Creation happens under the class lock, so concurrent first callers get one instance and
     * initCore runs once.
     */
    public static ReYunSDK getInstance() {
        synchronized (ReYunSDK.class) {
            if (instance == null) {
                instance = new ReYunSDK();
            }
        }
        return instance;
    }

//自定义事件
    public void trackCustomEvent(String eventType, String eventName,
                                 final String eventValue, Map<String, Object> others) {
        CommonUtil.logError(ReYunConst.TAG, "trackCustomEvent sessionName:"+eventType);
        ReYunSDKManager.getManager().trackEvent(eventType, eventName, eventValue,
                others);
    }

    public void trackSessionStart(String sessionName) {
        CommonUtil.logError(ReYunConst.TAG, "trackSessionStart sessionName:"+sessionName);
        ReYunSDKManager.getManager().startSession(sessionName);
    }
//设置运行环境
    public static void setEnvironment(Environment env) {
        ReYunSDKManager.setEnvironment(env);
    }
//初始化
    public void init(Context context, String AppId, String APPKey,
                     String channel, String username) {
        ReYunSDKManager.getManager().initSdk(context, AppId, APPKey, channel,
                EventSwitch.On, EventSwitch.On, username);
    }

    public void trackSessionEnd(String session) {
        ReYunSDKManager.getManager().endSession(session);
    }

}
