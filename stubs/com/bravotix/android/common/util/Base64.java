// Replaces the maker's common library com.bravotix.android.common (stand-in written for this tree).
package com.bravotix.android.common.util;

public class Base64 {

    /** Base64 text without line breaks. */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
