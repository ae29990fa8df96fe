package com.minobex.jiazhanghui;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
