package com.dradaria.reyun.utils;

public class ReYunConst {
    public static final String TAG = "ReYunSDK";
}
