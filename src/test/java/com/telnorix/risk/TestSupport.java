/*
 * Gives each Robolectric test a fresh Backend before it runs, and a login helper that calls
 * LoginService directly instead of going through the login screen. AsyncTask work runs inline, but
 * results still wait on the paused main looper. A test therefore calls idle for one step, or
 * waitFor when the reply comes back later.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Base of the app's tests: the backend stand-in with a fresh seeded state, AsyncTasks run in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "abc123";

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // With this executor, doInBackground runs at once on the calling thread. onPostExecute is
        // still posted to the main looper, so a test must idle before it sees the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Logs in through LoginService and saves the record, as LoginActivity does. */
    protected void login(String phone, String password) throws Exception {
        JSONArray reply = backend.call("com.telnorix.common.LoginService", new JSONArray().put(phone).put(password).put("2"));
        // An empty reply, as for a wrong password, makes getString(0) throw JSONException, so the
        // test fails here.
        UserInfo.saveUserInfo(RuntimeEnvironment.getApplication(), reply.getString(0));
    }

    /** Runs what the main looper holds. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // After the 10000 ms deadline the condition still gets one last check before this
            // fails. The 20 ms sleep gives work running elsewhere time to post back.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
