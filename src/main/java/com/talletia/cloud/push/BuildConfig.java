package com.talletia.cloud.push;

public final class BuildConfig {
}
