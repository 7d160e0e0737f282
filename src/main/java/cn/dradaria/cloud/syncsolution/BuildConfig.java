package cn.dradaria.cloud.syncsolution;

public final class BuildConfig {}
