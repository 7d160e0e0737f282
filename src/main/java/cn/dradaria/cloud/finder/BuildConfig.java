package cn.dradaria.cloud.finder;

public final class BuildConfig {
}
