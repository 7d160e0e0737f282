package cn.dradaria.cloud.common;

public final class BuildConfig {
}
