/*
 * Every screen is dumped by the same recursive walk from the window's decor view, so the login
 * screen and whatever it leads to print alike. After the login click, the main looper is idled in
 * a polling loop until the login screen asks to start another activity. That activity is then
 * built from the captured intent and dumped the same way.
 */
package com.telnorix.risk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The app's start under Robolectric (its host here): starts the backend stand-in, launches the
 * launcher screen and prints what it shows; with -Dphone and -Dpassword it logs in and prints the
 * screen that follows. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(screen);
        String phone = System.getProperty("phone");
        if (phone != null) {
            ((EditText) screen.findViewById(R.id.edittext_username)).setText(phone);
            ((EditText) screen.findViewById(R.id.edittext_pwd)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.login_btn).performClick();
            Intent next = null;
            // Polls up to 500 times with a 20 ms sleep, so roughly ten seconds plus idle time.
            // Each pass idles the looper so posted replies run, and the sleep gives work off the
            // main thread time to post its result.
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(20);
            }
            // The latest toast is read either way but is only printed when no next screen
            // appeared, as the hint why login stopped there.
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (next == null) {
                System.out.println("No next screen" + (toast == null ? "" : "; toast: " + toast));
            } else {
                // The screen's class comes from the intent's component name, and asSubclass fails
                // at once if that class is not an Activity. Passing the same intent lets the new
                // screen read the extras login put on it.
                Activity main = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                print(main);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Returning here skips the whole subtree, so children of an INVISIBLE or GONE group are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, e.g. an empty field with a hint
            // prints as "EditText: (hint)". A view with neither prints nothing, and since buttons
            // and edit fields extend TextView they are printed too.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children reuse the parent's indent, so the output is one flat list under the
                // screen name, not a nested tree.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
