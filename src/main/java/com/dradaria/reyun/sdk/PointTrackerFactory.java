/*
 * Factory that builds a ReYunPointTracker bound to the given SDK manager and returns it as
 * IPointTracker.
 */
package com.dradaria.reyun.sdk;

/**
 * 响云追踪器工厂类
 *
 */
public class PointTrackerFactory {

    /**
     * 创建一个新的响云追踪器实例。
     *
     * @return 响云追踪器
     */
    public static IPointTracker create(ReYunSDKManager sdkmanager) {
        return new ReYunPointTracker(sdkmanager);
    }
}
