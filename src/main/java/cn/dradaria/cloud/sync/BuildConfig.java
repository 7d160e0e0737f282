package cn.dradaria.cloud.sync;

public final class BuildConfig {
}
