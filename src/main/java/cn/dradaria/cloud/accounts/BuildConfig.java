package cn.dradaria.cloud.accounts;

public final class BuildConfig {
}
