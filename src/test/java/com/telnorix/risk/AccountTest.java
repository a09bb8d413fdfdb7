/*
 * Robolectric tests that drive the login, main, password-reset and activation screens through
 * their views, backed by TestSupport's test backend, and then check the started intents, toasts
 * and backend state. Requests to the backend finish on another thread, so tests either call idle()
 * or poll with waitFor until the expected intent, toast or record appears. logIn builds a fresh
 * LoginActivity for each attempt, while login from the base class stores a login without any
 * screen.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.ForgetPWDActivity;
import com.telnorix.risk.activity.LoginActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.PerfectInfoActivity;
import com.telnorix.risk.activity.fragment.HomeWorldFragment;
import com.telnorix.risk.activity.fragment.MainWebFragment;
import com.telnorix.risk.activity.personcenter.MeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** Start, log in, the main screen, the password reset and the activation of an invited parent. */
public class AccountTest extends TestSupport {

    /**
     * Replaces the field's whole text in one step; a ClassCastException here means the id is not
     * an EditText in that screen's layout.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Polls until the screen starts an activity and returns that intent. The one-element array
     * lets the lambda store the result, since captured locals must be effectively final.
     * getNextStartedActivity removes the intent it returns, so each started activity can be read
     * only once.
     */
    private static Intent next(Activity screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Returns right after the click without waiting; callers use next or waitFor to see the
     * asynchronous result.
     */
    private LoginActivity logIn(String phone, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.edittext_username, phone);
        type(screen, R.id.edittext_pwd, password);
        screen.findViewById(R.id.login_btn).performClick();
        return screen;
    }

    @Test
    public void startShowsLoginAndAStoredLoginGoesToMain() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A first start with nothing stored stays on the login screen and launches nothing.
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(R.id.edittext_username));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With a stored login, a second LoginActivity forwards to MainActivity and finishes itself
        // during setup, which is why no waiting is needed.
        login(PHONE, PASSWORD);
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginOpensMainWithItsFourTabs() throws Exception {
        LoginActivity screen = logIn(PHONE, PASSWORD);
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
        // Logging in sets the push alias to the phone number and the push tags from the test data
        // for that account.
        assertEquals(PHONE, JPushInterface.getAlias());
        assertEquals(new HashSet<>(Arrays.asList("301", "201")), JPushInterface.getTags());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Before any tab is pressed, the content area holds MainWebFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainWebFragment);
        int[] tabs = {R.id.tab_jy, R.id.tab_zsk, R.id.tab_me};
        Class<?>[] shown = {HomeWorldFragment.class, MainWebFragment.class, MeFragment.class};
        // Each tab click adds its fragment and keeps the earlier ones: after tab i there are i + 2
        // fragments, and the new one sits at index i + 1. For example, the second click (tab_zsk,
        // i = 1) leaves 3 fragments, with a second MainWebFragment at index 2.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(i + 2, main.getSupportFragmentManager().getFragments().size());
            assertTrue(shown[i].isInstance(main.getSupportFragmentManager().getFragments().get(i + 1)));
        }
        // The first back press only warns with a toast; a second press straight after finishes the
        // main screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void badInputAndWrongPasswordShowTheirToasts() throws Exception {
        // A 10-digit number fails the local check before any request is made, so the toast can be
        // read at once without waiting.
        logIn("1380000000", PASSWORD);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.usernameillegal), ShadowToast.getTextOfLatestToast());
        // A three-letter password is also rejected locally.
        logIn(PHONE, "abc");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pwdillegal), ShadowToast.getTextOfLatestToast());
        // Well-formed input reaches the backend, whose rejection arrives asynchronously, so the
        // test waits for the toast and checks that the screen stays open.
        LoginActivity screen = logIn(PHONE, "wrong123");
        waitFor(() -> "请检查用户名密码是否输入正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    private ForgetPWDActivity askCode(String phone) {
        ForgetPWDActivity screen = Robolectric.buildActivity(ForgetPWDActivity.class).setup().get();
        type(screen, R.id.forget_phone, phone);
        screen.findViewById(R.id.forget_verification_btn).performClick();
        // idle() lets the reply to the code request be handled before the screen is returned.
        idle();
        return screen;
    }

    @Test
    public void passwordResetWithTheSentCode() throws Exception {
        // An unregistered number gets the phoneNotRegister toast.
        askCode("13800000099");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phoneNotRegister), ShadowToast.getTextOfLatestToast());

        ForgetPWDActivity screen = askCode(PHONE);
        // A successful request disables the code button.
        assertFalse(screen.findViewById(R.id.forget_verification_btn).isEnabled());
        // The test reads the sent code back from the backend's captchas record, since no SMS
        // exists in the test.
        String code = backend.state.find("captchas", "phone", PHONE).getString("code");
        type(screen, R.id.find_newpwd, "newpass1");
        type(screen, R.id.find_repeatpwd, "newpass1");
        // The x prefix makes the code wrong, to check the mismatch toast before the correct code
        // is used.
        type(screen, R.id.forget_verification, "x" + code);
        screen.findViewById(R.id.forget_now).performClick();
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.verificationnotsame), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.forget_verification, code);
        screen.findViewById(R.id.forget_now).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // A fresh login with the new password reaches main, proving the reset was saved on the
        // backend.
        assertEquals(MainActivity.class.getName(), next(logIn(PHONE, "newpass1")).getComponent().getClassName());
    }

    @Test
    public void invitedParentIsActivatedThenLoggedIn() throws Exception {
        String phone = "13800000077";
        // Registers an invited parent by calling the backend service directly; the password it
        // assigns is then read back from the parents record.
        backend.call("com.telnorix.parent.parentreg.SaveInvivationParentService", new JSONArray().put(new JSONObject()
                .put("sex", "2").put("cellphone", phone).put("buuid", "601").put("inviationname", "李小宝的妈妈")));
        String password = backend.state.find("parents", "phone", phone).getString("password");
        // A not-yet-active invited parent is sent to PerfectInfoActivity instead of main, and that
        // intent, with its extras, is reused to open the screen.
        Intent intent = next(logIn(phone, password));
        assertEquals(PerfectInfoActivity.class.getName(), intent.getComponent().getClassName());

        PerfectInfoActivity screen = Robolectric.buildActivity(PerfectInfoActivity.class, intent).setup().get();
        idle();
        // Class info and the prefilled parent name come from the test data for buuid 601 and the
        // invitation name.
        assertEquals("阳光幼儿园\n大一班 老师:王老师", ((TextView) screen.findViewById(R.id.tvClassInfo)).getText().toString());
        assertEquals("李小宝的妈妈", ((EditText) screen.findViewById(R.id.etParentName)).getText().toString());
        type(screen, R.id.etBabyName, "李小宝");
        ((TextView) screen.findViewById(R.id.tvBirthday)).setText("2999-01-1");
        type(screen, R.id.etParentNickName, "宝妈");
        screen.findViewById(R.id.btnOK).performClick();
        assertEquals("宝宝生日不能晚于当前日期，请您重新输入", ShadowToast.getTextOfLatestToast());

        ((TextView) screen.findViewById(R.id.tvBirthday)).setText("2021-03-5");
        screen.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
        // Activation marks the parent active and saves the nickname, and the birthday goes to the
        // child with id 601, the buuid given at registration.
        JSONObject parent = backend.state.find("parents", "phone", phone);
        assertTrue(parent.getBoolean("active"));
        assertEquals("宝妈", parent.getString("nickname"));
        assertEquals("2021-03-5", backend.state.find("children", "id", "601").getString("birthday"));
    }

    @Test
    public void failedActivationIsReported() throws Exception {
        // Replaces the activation service with one that answers null, which the screen must report
        // as failure.
        backend.op("com.telnorix.parent.parentreg.ParentActiveService", args -> null);
        // Opened directly with a parentid extra rather than through a login.
        PerfectInfoActivity screen = Robolectric.buildActivity(PerfectInfoActivity.class,
                new Intent().putExtra("parentid", PHONE)).setup().get();
        idle();
        type(screen, R.id.etBabyName, "李小宝");
        ((TextView) screen.findViewById(R.id.tvBirthday)).setText("2021-03-5");
        type(screen, R.id.etParentName, "李爸爸");
        type(screen, R.id.etParentNickName, "宝爸");
        screen.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals("激活失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // After the failure the screen stays open so the user can try again.
        assertFalse(screen.isFinishing());
    }
}
