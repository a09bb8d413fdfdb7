/*
 * Robolectric tests of the version check and update flow (the startup dialog, the about screen,
 * the download service and the web-page bridge), of logging out from settings, and of push
 * notifications, all against TestSupport's backend. The backend's appversions record of type 2
 * starts out newer than the app and is offered as 1.6.3; installedVersionIsCurrent sets it to 162,
 * after which every check reports no update. Asynchronous work is awaited with waitFor or idle,
 * and dialogs are read as ShadowAlertDialog's latest one.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.ConfirmDailogActivity;
import com.telnorix.risk.activity.LoginActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.NotifiMessageActivity;
import com.telnorix.risk.activity.attendance.StudentLeaveActivity;
import com.telnorix.risk.activity.personcenter.AboutUsActivity;
import com.telnorix.risk.activity.personcenter.SettingActivity;
import com.telnorix.risk.service.UpdateService;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Version check and update, settings, about, and push messages. */
public class AccountUpdateTest extends TestSupport {

    /**
     * Application context used for stored user info, broadcasts and the notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static AlertDialog dialog() {
        // The most recent AlertDialog shown anywhere, or null; ShadowAlertDialog.reset clears it
        // so later checks see only new dialogs.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void installedVersionIsCurrent() throws Exception {
        // Changes the stored record in place, so only checks made after this call see the lowered
        // version.
        backend.state.find("appversions", "type", "2").put("version", 162);
    }

    @Test
    public void olderVersionIsOfferedUntilDeclined() throws Exception {
        login(PHONE, PASSWORD);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The update check on main start runs asynchronously, so the test waits for its dialog.
        waitFor(() -> dialog() != null);
        assertEquals("安Q 1.6.3", ((TextView) dialog().findViewById(R.id.update_codename)).getText().toString());
        // Declining clears the update notice flag, so the next main start shows no dialog.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(UserInfo.canUpdateNotice(app));

        // Reset, so the following null check cannot pick up the dialog from the first start.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(dialog());
    }

    @Test
    public void aboutShowsTheVersionState() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView state = about.findViewById(R.id.aboutus_text_update);
        // The about screen checks the version by itself when it opens.
        waitFor(() -> state.getText().length() > 0);
        assertEquals("有新版本 安Q", state.getText().toString());

        installedVersionIsCurrent();
        about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView current = about.findViewById(R.id.aboutus_text_update);
        // After the version is lowered, a click on the update row reports the newest state and
        // opens no dialog.
        about.findViewById(R.id.aboutus_update).performClick();
        waitFor(() -> current.getText().length() > 0);
        assertEquals("已是最新 安Q", current.getText().toString());
        assertNull(dialog());
    }

    @Test
    public void updateDownloadsThePackageForTheInstaller() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.aboutus_update).performClick();
        waitFor(() -> dialog() != null);
        // Accepting the update dialog starts ConfirmDailogActivity instead of downloading at once.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent confirm = shadowOf(about).getNextStartedActivity();
        assertEquals(ConfirmDailogActivity.class.getName(), confirm.getComponent().getClassName());

        ConfirmDailogActivity confirmScreen = Robolectric.buildActivity(ConfirmDailogActivity.class, confirm).setup().get();
        // The confirmation screen shows its own dialog, whose positive button starts
        // UpdateService.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent start = shadowOf(confirmScreen).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        // Robolectric records started services without running them, so the test builds the
        // service from the intent and calls onStartCommand itself.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        Intent[] install = new Intent[1];
        // The download runs in the background; when it finishes, the service starts the package
        // installer.
        waitFor(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file must match the backend's apk byte for byte, showing the whole
        // package was written.
        assertArrayEquals(backend.state.files.get("/apk/anq-1.6.3.apk"),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    /** Calls the bridge from another thread, as a page does, running the main looper meanwhile. */
    private static String fromPage(Callable<String> call) throws Exception {
        // On the test thread the call would block the main looper, so work it posts there could
        // not run until it returned; a separate thread avoids that, and task.get rethrows any
        // failure from the call.
        FutureTask<String> task = new FutureTask<>(call);
        new Thread(task).start();
        waitFor(task::isDone);
        return task.get();
    }

    @Test
    public void webPageVersionCheckOffersTheUpdateOrSaysNewest() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        JavaScriptInterfaceObject bridge = new JavaScriptInterfaceObject(handler, page, new WebView(page));
        // When a newer version exists, ChedckApkVersion returns its name and starts
        // ConfirmDailogActivity with the apk address.
        assertEquals("1.6.3", fromPage(() -> bridge.ChedckApkVersion("")));
        Intent confirm = shadowOf(page).getNextStartedActivity();
        assertEquals(ConfirmDailogActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("http://update.example:9988/apk/anq-1.6.3.apk", confirm.getStringExtra("url"));
        JavaScriptInterfaceObject fresh = new JavaScriptInterfaceObject(handler, page, new WebView(page));
        // ModifyApk on a second bridge gives the same result and also opens the confirmation
        // screen.
        assertEquals("1.6.3", fromPage(() -> fresh.ModifyApk("")));
        assertEquals(ConfirmDailogActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        installedVersionIsCurrent();
        // Once current, the check returns an empty string, starts nothing and shows a message
        // dialog instead.
        assertEquals("", fromPage(() -> bridge.ChedckApkVersion("")));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("当前已是最新版本", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void settingsChangePasswordAndLogOutKeepingThePhoto() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The photo path is set before logout so the test can check it is kept afterwards.
        UserInfo.setPhotoPath(app, "http://files.example/parent.jpg");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.settting_modifypwd).performClick();
        // Changing the password opens NewWebActivity on the password page.
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(NewWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/phone/password.action", page.getStringExtra("url"));

        // Logging out opens the login screen, clears the push alias, tags and pkey, keeps the
        // photo as the last photo, loads the logout address in main's WebView and finishes main.
        settings.findViewById(R.id.setting_quit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().isEmpty());
        assertNull(UserInfo.getPkey(app));
        assertEquals("http://files.example/parent.jpg", UserInfo.getLastPhoto(app));
        assertEquals("http://mobile.example/phone/logoutforphone.action",
                shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(main.isFinishing());
    }

    private void push(String id, String title, String message, String type) {
        // Builds the same broadcast the push SDK sends for a received message, with the message
        // type in the extras JSON.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MSG_ID, id).putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}");
        app.sendBroadcast(intent);
        // Lets the receiver post its notification before the test goes on.
        idle();
    }

    /**
     * Fires the notification's content intent and returns the activity that it started; the
     * notification id is the message id passed to push.
     */
    private Intent open(int id) throws Exception {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        notification.contentIntent.send();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushMessagesNotifyAndOpenTheirScreens() throws Exception {
        login(PHONE, PASSWORD);
        push("701", "李小宝的请假已审批", "", "12");
        push("702", "本周食谱已更新", "cookbook.action", "3");
        Notification first = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(701);
        assertEquals("安Q", shadowOf(first).getContentTitle().toString());
        assertEquals("李小宝的请假已审批", shadowOf(first).getContentText().toString());

        // Type 12 opens the leave screen, while type 3 with a path opens NewWebActivity on that
        // path under the app address.
        assertEquals(StudentLeaveActivity.class.getName(), open(701).getComponent().getClassName());
        Intent page = open(702);
        assertEquals(NewWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.example/phone/cookbook.action", page.getStringExtra("url"));
        // Opening the messages deletes the user's stored messages on the backend, asynchronously.
        waitFor(() -> backend.state.findAll("messages", "userid", PHONE).length() == 0);

        // An id too long for an int still produces a notification, the third one posted.
        push("18061234567890123456", "园所通知", "", "3");
        assertEquals(3, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void pageUnreadMessagesNotifyOneAfterAnother() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // queryMessage takes a JSON array of unread messages, each with its content, path, push id
        // and type.
        new JavaScriptInterfaceObject(new Handler(Looper.getMainLooper()), page, new WebView(page)).queryMessage(
                "[{\"content\":\"本周食谱已更新\",\"androidurl\":\"cookbook.action\",\"pushid\":\"721\",\"messagrtype\":\"3\"},"
                + "{\"content\":\"请绑定幼儿园\",\"androidurl\":\"bindschool.action\",\"pushid\":\"722\",\"messagrtype\":\"10\"}]");
        idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only the first message is posted at once; the second follows after a delay, shown here
        // by moving the main looper 1.5 seconds ahead.
        assertEquals(1, notifications.size());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("请绑定幼儿园", shadowOf(notifications.getNotification(722)).getContentText().toString());
    }

    @Test
    public void notificationScreenSendsThePathOnAndDeletesTheMessage() throws Exception {
        Intent intent = new Intent(app, NotifiMessageActivity.class).putExtra("id", "703").putExtra("path", "bindschool.action");
        NotifiMessageActivity screen = Robolectric.buildActivity(NotifiMessageActivity.class, intent).setup().get();
        // The screen finishes during creation after passing the path on in a
        // com.telnorix.risk.message broadcast and deleting the message on the backend in the
        // background.
        assertTrue(screen.isFinishing());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.telnorix.risk.message", sent.getAction());
        assertEquals("bindschool.action", sent.getStringExtra("path"));
        waitFor(() -> backend.state.find("messages", "pushid", "703") == null);
    }
}
