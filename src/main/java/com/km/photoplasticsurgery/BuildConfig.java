package com.km.photoplasticsurgery;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
