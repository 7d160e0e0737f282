/*
 * Baseline version code, compared numerically as a long in getLocalVersionCode.
 */
package com.yunos.sdk.hotpatch.update;

public class Version {

    public static final String VERSION_CODE = "0";

}
