/*
 * Holds the JPush message permission name as a constant string.
 */
package com.aldazo.main;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.aldazo.main.permission.JPUSH_MESSAGE";
  }
}
