package com.bravotix.android.common;

/**
 * Holds the same permission name as the com.telnorix.parentrisk Manifest class.
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.telnorix.parentrisk.permission.JPUSH_MESSAGE";
  }
}
