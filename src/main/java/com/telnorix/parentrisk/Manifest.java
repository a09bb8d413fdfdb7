package com.telnorix.parentrisk;

/**
 * Holds the same permission name as the com.bravotix.android.common Manifest class.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.telnorix.parentrisk.permission.JPUSH_MESSAGE";
    }
}
