package cn.dradaria.cloud.remote.finder.location;

/**
 * Reordering these constants changes their ordinal values.
 */
public enum LocationSDKType{
        NUBIASDK,
        /**
         * the location sdk using baidu
         */
        BAIDUSDK,
        /**
         * the location sdk using AmapSDK
         */
        AMAPSDK,

        DEFAULT
    }
