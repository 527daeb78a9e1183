package com.galdatia.pro;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
