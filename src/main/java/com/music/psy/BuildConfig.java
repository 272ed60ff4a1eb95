package com.music.psy;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
}
