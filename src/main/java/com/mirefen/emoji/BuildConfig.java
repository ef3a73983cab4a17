package com.mirefen.emoji;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
