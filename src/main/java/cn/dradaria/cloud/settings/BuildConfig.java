package cn.dradaria.cloud.settings;

public final class BuildConfig {
}
