/*
 * Splits a file on disk into fixed-size byte ranges, producing one TSlice per range tagged with
 * the caller's block id, and logs the totals and each slice. Every slice but the last spans
 * pSegmentSize bytes, and the last one runs to the end of the file.
 */
package com.dranotec.sdk.framework.utils;

import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.repository.provider.bean.TSlice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分片工具
 */
public class SplitUtils {

    /**
     * Returns null when the path does not exist, and an empty list for a zero-length file, because
     * the slice count is then zero.
     */
    public static List<TSlice> slice(String blockId, String path, int pSegmentSize) {
        List<TSlice> posList = new ArrayList<TSlice>();
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        long totalSize = file.length();
        int number = 0;
        // Example: a 10-byte file with segment size 4 gives ceil(2.5) = 3 slices, at offsets 0, 4
        // and 8 with ranges 4, 4 and 2.
        int splitCount = (int) Math.ceil((double) totalSize / pSegmentSize);
        NuLog.i("SplitUtils", "slice totalSize=" + totalSize
                + " pSegmentSize=" + pSegmentSize
                + " splitCount=" + splitCount);
        for (int i = 0; i < splitCount; i++) {
            TSlice pos = new TSlice();
            // Widening to long before multiplying keeps offsets beyond the int range from
            // overflowing.
            long start = (long) i * pSegmentSize;
            long end = (long) (i + 1) * pSegmentSize;
            // number counts from 1, so it equals splitCount only on the final pass.
            number++;
            // 最后一片截止到文件末尾
            if (number == splitCount) {
                end = totalSize;
            }
            pos.setIndex(start);
            pos.setRange(end - start);
            pos.setNumber(number);
            pos.setBlockId(blockId);
            posList.add(pos);
            NuLog.dDebug("SplitUtils", "slice pos=" + pos.toString());
        }
        return posList;
    }


}
