package cn.dradaria.cloud.usercenter;

public final class BuildConfig {
}
