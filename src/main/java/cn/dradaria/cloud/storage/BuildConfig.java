package cn.dradaria.cloud.storage;

public final class BuildConfig {
}
