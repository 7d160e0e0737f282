/*
 * Holds one account's merged space figures: the total capacity in bytes, the bytes used by backups
 * and the PDS info. Gson writes these fields to the cache and reads them back.
 */
package cn.dradaria.cloud.space;

import cn.dradaria.cloud.storage.space.SpaceCtrl;

public class TotalSpaceInfo {

    /**
     * 备份已经使用的空间
     */
    private long cloudBackupUsed;
    /**
     * 总空间
     */
    private long total;
    /**
     * PDS空间信息
     */
    private SpaceCtrl.SpaceInfo pdsSpaceInfo;

    public long getCloudBackupUsed() {
        return cloudBackupUsed;
    }

    public SpaceCtrl.SpaceInfo getPdsSpaceInfo() {
        return pdsSpaceInfo;
    }

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        // Example: 2 GiB used by backups plus 1 GiB of PDS gives 3 GiB; null PDS info counts as 0.
        return cloudBackupUsed + ((pdsSpaceInfo != null) ? pdsSpaceInfo.spaceUsed : 0);
    }

    public void setCloudBackupUsed(long cloudBackupUsed) {
        this.cloudBackupUsed = cloudBackupUsed;
    }

    public void setPdsSpaceInfo(SpaceCtrl.SpaceInfo pdsSpaceInfo) {
        this.pdsSpaceInfo = pdsSpaceInfo;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
