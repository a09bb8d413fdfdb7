// Replaces the maker's common library com.bravotix.android.common (stand-in written for this tree).
package com.bravotix.android.common.http;

/** Receives a request's response body on the main thread. */
public interface StringCallBack {
    void onSuccess(String t);
}
