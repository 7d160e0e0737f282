package com.talletia.cloud.backup;

public final class BuildConfig {
}
