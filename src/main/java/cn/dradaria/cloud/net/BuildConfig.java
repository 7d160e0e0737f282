package cn.dradaria.cloud.net;

public final class BuildConfig {
}
