/*
 * Nested type holding private cache and data size fields, both zero, with no accessors.
 */
package com.braranor.weshare.activity.select;

public class AppDataSizeComputer {

    public static class AppDataInfo {
        // 缓存文件大小
        private long cacheSize = 0;
        // 应用缓存以外的其他所有数据大小
        private long dataSize = 0;
    }
}
