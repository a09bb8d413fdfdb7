/*
 * Calls services through AsyncTaskUtils the way screens do and checks the replies. It covers the
 * login record in the default form and in the socket form chosen by Constant_NetWork.NETWORK, an
 * empty array for a wrong password, and null for an unknown class path.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnorix.risk.service.Constant_NetWork;
import com.telnorix.risk.utils.AsyncTaskUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

public class TransportTest extends TestSupport {

    private JSONArray reply;
    private boolean called;

    /**
     * Params are sent as a JSON string. One idle is enough because the task's background part
     * already ran inline, and the assertion catches a task that never reported.
     */
    private JSONArray call(String classPath, JSONArray params) {
        called = false;
        new AsyncTaskUtils() {
            @Override
            public void getResult(JSONArray result) {
                reply = result;
                called = true;
            }
        }.execute(classPath, params.toString());
        idle();
        assertTrue(called);
        return reply;
    }

    @After
    public void webService() {
        // NETWORK is static, so the "s" that one test sets would otherwise carry into the tests
        // after it.
        Constant_NetWork.NETWORK = "w";
    }

    @Test
    public void loginGivesTheRecordOverSoap() throws Exception {
        // The -1 limit keeps trailing empty fields, so the count stays 20 even when the last
        // fields are empty: "a;;" gives 3 parts with it and 1 without.
        String[] record = call("com.telnorix.common.LoginService",
                new JSONArray().put(PHONE).put(PASSWORD).put("2")).getString(0).split(";", -1);
        assertEquals(20, record.length);
        assertEquals(PHONE, record[2]);
        assertEquals("阳光幼儿园", record[4]);
        // Field 4 is the school name, field 11 the fixed user class "2", and field 19 the student
        // id, which is filled only for an active parent with a child.
        assertEquals("2", record[11]);
        assertEquals("601", record[19]);
    }

    @Test
    public void wrongPasswordGivesEmptyAndUnknownClassPathNull() {
        assertEquals(0, call("com.telnorix.common.LoginService",
                new JSONArray().put(PHONE).put("wrong1").put("2")).length());
        assertNull(call("com.telnorix.common.NoSuchService", new JSONArray()));
    }

    @Test
    public void socketFormGivesTheSameRecord() throws Exception {
        Constant_NetWork.NETWORK = "s";
        assertEquals(PHONE, call("com.telnorix.common.LoginService",
                new JSONArray().put(PHONE).put(PASSWORD).put("2")).getString(0).split(";")[2]);
    }
}
