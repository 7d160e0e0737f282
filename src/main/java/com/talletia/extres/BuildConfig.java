package com.talletia.extres;

public final class BuildConfig {}
