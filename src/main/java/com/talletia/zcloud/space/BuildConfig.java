package com.talletia.zcloud.space;

public final class BuildConfig {
}
