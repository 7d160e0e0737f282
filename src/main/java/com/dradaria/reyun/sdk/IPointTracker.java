package com.dradaria.reyun.sdk;

import org.json.JSONObject;

/**
 * Describe: 响云追踪器接口
 */
public interface IPointTracker {
    /**
     * 跟踪事件
     *
     * @param eventName  事件名字
     * @param properties 事件属性
     */
    public void track(String eventName, JSONObject properties);

    /**
     * Takes no arguments and returns nothing; what it does is up to the implementing tracker.
     */
    public void flush();
}
