package cn.dradaria.cloud;

public final class BuildConfig {
}
