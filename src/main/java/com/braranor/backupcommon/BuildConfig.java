package com.braranor.backupcommon;

public final class BuildConfig {
}
