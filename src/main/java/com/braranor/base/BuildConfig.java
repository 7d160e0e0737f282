package com.braranor.base;

public final class BuildConfig {
}
