package cn.dradaria.cloud.utils;

/**
 * Column types of a synced field.
 */
public enum DataType {
    String, Integer, Long, Boolean, Binary
}
