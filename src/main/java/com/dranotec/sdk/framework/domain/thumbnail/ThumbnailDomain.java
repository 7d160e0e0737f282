/*
 * Declares how to get a thumbnail URL of a given size for a file in a drive.
 */
package com.dranotec.sdk.framework.domain.thumbnail;

import com.dranotec.sdk.framework.domain.BaseDomain;

public interface ThumbnailDomain extends BaseDomain {

    String getThumbnailUrl(String fileId, String driveId, int width, int height);
}
