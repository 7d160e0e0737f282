package cn.dradaria.cloud.finder.wifi;

public final class BuildConfig {
}
