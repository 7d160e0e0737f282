/*
 * Plain holder for one event record: name, date, count and property map.
 */
package com.dradaria.reyun.sdk;

import java.util.Map;

/**
 * <p/>
 * Describe: 事件数据
 */
public class AuditData {
    public String event;
    public long date;
    public long count;
    public Map<String, Object> properties;

}
