package cn.dradaria.cloud.remote;

public final class BuildConfig {
}
