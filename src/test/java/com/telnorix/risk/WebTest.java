/*
 * Checks the WebView screens, NewWebActivity and MainActivity. Links are rewritten to carry the
 * logged-in user's record and app version, and their back and error handling is tested. The
 * JavaScript bridges named "rpe", "MyBrowserAPI" and "weblogin" are exercised, including the
 * camera flow that ends with an upload to the backend's FileServlet. Helpers open a page, reach
 * its ShadowWebView and wait for the next started activity, because some screens start only after
 * queued work has run. Every test logs in first, and the expected URLs are rebuilt with session
 * from the record that was stored.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.attendance.StudentAttendanceActivity;
import com.telnorix.risk.activity.community.TopicTypeActivity;
import com.telnorix.risk.activity.parentreg.BindSchoolActivity;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

public class WebTest extends TestSupport {

    /** The device's media store as far as a camera intent needs it: a file handed out gets a content Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every method with the same content Uri under EXTRA_STREAM. The remaining
         * operations store and return nothing.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds the suffix each app page must carry: the stored login record and the app version,
     * joined raw with no URL encoding. Expected URLs are compared against it character for
     * character.
     */
    private static String session() {
        return "struserinfo=" + UserInfo.getUserInfo(RuntimeEnvironment.getApplication())
                + "&ad_version=" + SystemUtils.getAppVersion(RuntimeEnvironment.getApplication());
    }

    /**
     * The url extra is the page to open; idle lets the first load and any posted work run.
     */
    private static NewWebActivity openPage(String url) {
        NewWebActivity page = Robolectric.buildActivity(NewWebActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        idle();
        return page;
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static Intent next(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] found = new Intent[1];
        // The one-element array lets the lambda hand its result out. getNextStartedActivity
        // consumes each intent, so successive calls see successive screens.
        waitFor(() -> (found[0] = shadow.getNextStartedActivity()) != null);
        return found[0];
    }

    @Test
    public void pageCarriesTheUsersParametersThroughLinksBackAndErrors() throws Exception {
        login(PHONE, PASSWORD);
        NewWebActivity page = openPage("http://app.example/phone/faq.action?id=3#top");
        ShadowWebView web = web(page);
        // The session is added to the existing query and put before the fragment: "...?id=3#top"
        // becomes "...?id=3&" + session + "#top".
        assertEquals("http://app.example/phone/faq.action?id=3&" + session() + "#top", web.getLastLoadedUrl());

        WebView view = (WebView) page.findViewById(R.id.webview);
        WebViewClient client = web.getWebViewClient();
        // A link to the app's pages without a query gets "?" plus the session. Returning true
        // means the page loads the rewritten URL itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://app.example/phone/answer.action"));
        assertEquals("http://app.example/phone/answer.action?" + session(), web.getLastLoadedUrl());
        String carried = "http://app.example/phone/faq.action?id=3&" + session() + "#end";
        // These load unchanged: a link to another host, an https link, and one that already
        // carries the session, so the session is never added twice.
        for (String link : new String[] {"http://outside.example/page", "https://app.example/phone/a.action", carried}) {
            assertTrue(client.shouldOverrideUrlLoading(view, link));
            assertEquals(link, web.getLastLoadedUrl());
        }
        // With history available, back steps the WebView back once and keeps the screen open.
        web.setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // A load error switches to the bundled 404 page. After that, back finishes the screen even
        // though canGoBack is still set.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "", "http://app.example/phone/answer.action");
        assertEquals("file:///android_asset/www/404.html", web.getLastLoadedUrl());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeOpensScreensAndSendsAnUnboundParentToBinding() throws Exception {
        // A second seeded parent. StartBabyCourse sends this one to BindSchoolActivity, passing
        // the phone as puuid.
        login("13800000002", PASSWORD);
        NewWebActivity page = openPage("http://app.example/phone/index.action");
        JavaScriptInterfaceObject rpe = (JavaScriptInterfaceObject) web(page).getJavascriptInterface("rpe");

        // StartTopicCircle opens TopicTypeActivity for this parent as well.
        rpe.StartTopicCircle();
        assertEquals(TopicTypeActivity.class.getName(), next(page).getComponent().getClassName());

        rpe.StartBabyCourse();
        Intent bind = next(page);
        assertEquals(BindSchoolActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("13800000002", bind.getStringExtra("puuid"));
    }

    /** The page asks for a photo, the camera takes it, and the screen gets it back. */
    private static File takePhoto(Activity screen, String name) throws Exception {
        // Plays the camera's part. It mounts external storage, registers MediaScanner for the
        // media authority, and asks the bridge for a photo named name. It then picks the
        // photograph option in the popup and expects an image-capture request for a result. It
        // writes a 40×30 JPEG where the screen will look, and returns RESULT_OK with no data, so
        // the screen must find the photo by its known path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Object api = web(screen).getJavascriptInterface("MyBrowserAPI");
        Method capture = api.getClass().getMethod("CapturePhoto", String.class);
        // Needed because calling a public method through reflection still throws
        // IllegalAccessException when its declaring class is not public.
        capture.setAccessible(true);
        capture.invoke(api, name);
        idle();

        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photograph).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "risk/" + name);
        // Opening this file fails unless the screen has already created the risk folder under
        // external storage.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return photo;
    }

    @Test
    public void photoFromThePageIsUploadedAndItsUrlHandedBack() throws Exception {
        login(PHONE, PASSWORD);
        NewWebActivity page = openPage("http://app.example/phone/report.action");
        File photo = takePhoto(page, "p1.jpg");

        String url = "http://admin.riskapp.example/files/app/p1.jpg";
        // A successful upload is reported to the page by loading javascript:changepath with the
        // file's address on the files host.
        waitFor(() -> ("javascript:changepath('" + url + "')").equals(web(page).getLastLoadedUrl()));
        // The backend keeps uploads by path. The bytes fetched from the returned address must
        // match them exactly.
        byte[] stored = backend.state.files.get("/files/app/p1.jpg");
        assertTrue(stored.length > 0);
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(stored, in.readAllBytes());
        }
        // No compressed copy may be left next to the photo once the upload is done.
        assertFalse(new File(photo.getPath() + ".compress.jpg").exists());
    }

    @Test
    public void photoThatFailsToUploadIsNotHandedToThePage() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Every upload now gets a 500 reply whose body is the running count of attempts.
        backend.path("/FileServlet", exchange -> Backend.send(exchange, 500, "text/plain", ("" + tries.incrementAndGet()).getBytes()));
        login(PHONE, PASSWORD);
        NewWebActivity page = openPage("http://app.example/phone/report.action");
        takePhoto(page, "p2.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        String home = web(main).getLastLoadedUrl();
        takePhoto(main, "p3.jpg");
        // Two photos make exactly two attempts, so a failure is not retried. Neither page gets
        // changepath, so both keep the URL they last loaded.
        assertEquals(2, tries.get());
        assertTrue(web(page).getLastLoadedUrl().endsWith("report.action?" + session()));
        assertEquals(home, web(main).getLastLoadedUrl());
    }

    @Test
    public void homeTabLoadsItsPageAndAWorldTileOpensItsScreen() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The home address already has a query, so the session follows an "&".
        assertEquals("https://yeaq.riskapp.example/phone/toparentindex.action?apk=parent&" + session(),
                web(main).getLastLoadedUrl());
        WebView view = (WebView) main.findViewById(R.id.webview);
        String index = "https://yeaq.riskapp.example/phone/toparentindex.action?apk=parent";
        // Following the home address itself reloads it with the session rebuilt from main's
        // context.
        assertTrue(web(main).getWebViewClient().shouldOverrideUrlLoading(view, index));
        assertEquals(index + "&struserinfo=" + UserInfo.getUserInfo(main) + "&ad_version=" + SystemUtils.getAppVersion(main),
                web(main).getLastLoadedUrl());

        // A login record from the page without a class name and student id is saved as it is.
        Object weblogin = web(main).getJavascriptInterface("weblogin");
        Method setLoginInfo = weblogin.getClass().getMethod("SetLoginInfo", String.class);
        setLoginInfo.setAccessible(true);
        // The regex empties the last two fields, class name and student id: "a;b;c;d" becomes
        // "a;b;;". The bridge must save that as given, and the student id then reads "".
        String record = UserInfo.getUserInfo(main).replaceAll(";[^;]*;[^;]*$", ";;");
        setLoginInfo.invoke(weblogin, record);
        assertEquals(record, UserInfo.getUserInfo(main));
        assertEquals("", UserInfo.getStudentid(main));

        // The attendance tile is reached after switching to the tab_jy tab. It opens
        // StudentAttendanceActivity.
        main.findViewById(R.id.tab_jy).performClick();
        idle();
        main.findViewById(R.id.linear_homewold_parent_checkingin).performClick();
        assertEquals(StudentAttendanceActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
