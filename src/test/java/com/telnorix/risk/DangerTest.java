/*
 * Drives the hazard-report screens under Robolectric against the in-process backend from
 * TestSupport. Each test logs in, opens the report list with its three tabbed lists, and then
 * pages through it, publishes a report, opens details or recreates the screen. The helpers open an
 * activity and drain pending work with idle(), select a tab and force its list through measure and
 * layout so rows exist, and read adapter items or TextView texts. A test that swaps a backend
 * operation restores the saved one itself. A test that builds its own report screen reassigns
 * find, because tab() always reads from that field.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.community.MyAlbumActivity;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenDangerDetailActivty;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifiedActivity;
import com.telnorix.risk.activity.hiddendanger.NewDangerActivity;
import com.telnorix.risk.model.DangerBean;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.Backend;

/**
 * Every test runs with these screen qualifiers; tab() still lays its list out in fixed pixel sizes
 * of its own.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class DangerTest extends TestSupport {

    /**
     * Report screen opened before each test; tab() reads its pager, and tests that build their own
     * report screen overwrite it.
     */
    private DangerFindActivity find;

    @Before
    public void openReports() throws Exception {
        // Logging in comes first so the report screen is created after the login; @Before repeats
        // both steps, giving every test a fresh screen.
        login(PHONE, PASSWORD);
        find = open(DangerFindActivity.class, null);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible; idle() then lets
        // its posted loads finish before the caller reads any view.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private ListView tab(int position) {
        // Selecting the page and idling lets the fragment be created and its list filled before
        // the list is looked up through the adapter's fragment for that position.
        ViewPager pager = find.findViewById(R.id.actvity_attend_pager);
        pager.setCurrentItem(position);
        idle();
        ListView list = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position)
                .getView().findViewById(R.id.list_topiccontent);
        // A ListView makes child views only when laid out, so measuring at exactly 800 by 8000 and
        // laying out gives getChildAt and performItemClick real rows; without it getChildAt(0)
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 8000);
        return list;
    }

    private static DangerBean item(ListView list, int position) {
        // Reads the bound DangerBean from the adapter, which works whether or not a row view
        // exists for it.
        return (DangerBean) list.getAdapter().getItem(position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabListsItsReportsPageByPageAlsoAfterReloadOrAFailedPage() {
        // The first page of the first tab holds five reports.
        ListView unhandled = tab(0);
        assertEquals(5, unhandled.getAdapter().getCount());
        assertEquals("消防通道堆放杂物", item(unhandled, 0).getHcontent());

        find.findViewById(R.id.title_right).performClick();
        // Answering the publish screen it started with RESULT_OK makes the report screen reload,
        // so the tab is read again afterwards.
        shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
        unhandled = tab(0);
        // The scroll listener sits in a private AbsListView field; calling it directly imitates a
        // user scrolling to the end of the list.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(unhandled, "mOnScrollListener");
        String service = "com.telnorix.common.hdanger.SelecthDangerDiscService";
        // The real service operation is saved from the backend's private ops map so it can be put
        // back after the stub below fails the first page request.
        Backend.Op real = ReflectionHelpers.<Map<String, Backend.Op>>getField(backend, "ops").get(service);
        backend.op(service, args -> null);
        // Pass with rows 5: onScroll(first 0, visible 5, total 5) marks the last row visible and
        // the idle state asks for the next page, which the null-returning stub fails, so the count
        // stays 5; the real operation is then restored. Pass with rows 6 repeats the scroll and
        // loads one more report, giving 6, which shows a failed page does not stop later paging.
        for (int rows = 5; rows <= 6; rows++) {
            listener.onScroll(unhandled, 0, 5, 5);
            listener.onScrollStateChanged(unhandled, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            idle();
            assertEquals(rows, unhandled.getAdapter().getCount());
            backend.op(service, real);
        }
        assertEquals("滑梯扶手松动", item(unhandled, 5).getHcontent());
        // A report's picture path is expanded into a full URL on the resources host.
        assertEquals("http://admin.example/SAFE_HDANGERRESOURCES/101/rpath/a.jpg", item(unhandled, 5).getFilepath()[0]);
        assertEquals("秋千链条生锈", item(tab(1), 0).getHcontent());
        assertEquals("窗帘绳过长", item(tab(2), 0).getHcontent());
    }

    @Test
    public void reportedHazardWithPictureShowsUnhandled() throws Exception {
        find.findViewById(R.id.title_right).performClick();
        Intent publish = shadowOf(find).getNextStartedActivity();
        NewDangerActivity activity = open(NewDangerActivity.class, publish);
        // A real 40 by 30 PNG is written to the cache dir so the publish screen has an actual file
        // to read and upload.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the file as the PHOTOZOOM result, as if the picture had just been picked.
        activity.onActivityResult(PhotoUtils.PHOTOZOOM, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        ((EditText) activity.findViewById(R.id.et_newtopic_content)).setText("教室门夹手");
        activity.findViewById(R.id.title_right).performClick();
        idle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The publish screen's own result code goes back to the report screen as the answer to the
        // intent it started, which triggers the reload that puts the new report first in tab 0.
        shadowOf(find).receiveResult(publish, shadowOf(activity).getResultCode(), null);
        idle();
        DangerBean report = item(tab(0), 0);
        assertEquals("教室门夹手", report.getHcontent());
        String url = report.getFilepath()[0];
        // The URL carries generated ids, hex digits and dashes, for the report and the file rather
        // than fixed values.
        assertTrue(url, url.matches("http://admin\\.example/SAFE_HDANGERRESOURCES/[-0-9a-f]+/rpath/[-0-9a-f]+\\.jpg"));
        // Stripping the host leaves the path under which the backend keeps the uploaded file.
        assertNotNull(backend.state.files.get(url.substring("http://admin.example".length())));
    }

    @Test
    public void rectifiedReportShowsItsRectification() {
        ListView handled = tab(1);
        // Tab 1 holds rectified reports; clicking its first laid-out row starts the rectification
        // screen.
        handled.performItemClick(handled.getChildAt(0), 0, 0);
        HiddenRectifiedActivity activity = open(HiddenRectifiedActivity.class, shadowOf(find).getNextStartedActivity());
        assertEquals("秋千链条生锈", text(activity, R.id.txtitle));
        assertEquals("明爸", text(activity, R.id.txtfindman));
        assertEquals("设施隐患", text(activity, R.id.txtrectifertype));
        assertEquals("王老师", text(activity, R.id.txtrectifer));
        assertEquals("2024-02-23 16:00:00", text(activity, R.id.txtrectifytime));
        assertEquals("已更换新链条", text(activity, R.id.txtrectiferRecoder));
        // This report has two rectification pictures, so the third image slot is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rectified_img3).getVisibility());

        activity.findViewById(R.id.rectified_img2).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album receives a zero-based position, so clicking the second image passes 1 along
        // with both picture URLs.
        assertEquals(1, album.getIntExtra("position", -1));
        assertArrayEquals(new String[] {"http://admin.example/SAFE_HDANGERRESOURCES/701/gpath/r1.jpg",
                "http://admin.example/SAFE_HDANGERRESOURCES/701/gpath/r2.jpg"}, album.getStringArrayExtra("pic"));
    }

    @Test
    public void detailByIdShowsRectificationOrReason() {
        // Report 107 is rectified, so the detail screen shows the rectifier and the rectification
        // images.
        HiddenDangerDetailActivty activity = open(HiddenDangerDetailActivty.class, new Intent().putExtra("id", "107"));
        assertEquals("秋千链条生锈", text(activity, R.id.tv_dangerdetailtop_desc));
        assertEquals("明爸", text(activity, R.id.tv_dangerdetailtop_finder));
        assertEquals("王老师", text(activity, R.id.tv_dangerdetail_rectername));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_dangerdetail_rectimages).getVisibility());

        // Report 108 is judged not to be a hazard, so the hazard section is hidden and the reason
        // text is shown instead.
        activity = open(HiddenDangerDetailActivty.class, new Intent().putExtra("id", "108"));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_dangerdetail_danger).getVisibility());
        assertEquals("绳长已在安全范围内", text(activity, R.id.tv_dangerdetail_undangercontext));
    }

    private static DangerBean first(FragmentActivity screen, int position) {
        // The fragment is found by the tag FragmentPagerAdapter gives it, "android:switcher:" plus
        // pager id plus position, because after recreation the restored fragments are the ones on
        // screen.
        ListView list = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.actvity_attend_pager + ":" + position)
                .getView().findViewById(R.id.list_topiccontent);
        return item(list, 0);
    }

    @Test
    public void recreatedTabsKeepTheirListsAndReloadAfterAReport() throws Exception {
        ActivityController<DangerFindActivity> controller = Robolectric.buildActivity(DangerFindActivity.class).setup();
        idle();
        // Recreation destroys the screen and builds a new one from saved state, so find must be
        // reread from the controller.
        controller.recreate();
        idle();
        find = controller.get();
        assertEquals("秋千链条生锈", first(find, 1).getHcontent());
        find.findViewById(R.id.title_right).performClick();
        // The report is added straight through the backend service, with the user's pkey third and
        // the content fourth; the publish screen itself is never run.
        backend.call("com.telnorix.common.hdanger.AddhDangerService", new JSONArray().put("c1").put("201")
                .put(UserInfo.getPkey(find)).put("教室门夹手").put(""));
        // Only the RESULT_OK answer to the started publish intent makes tab 0 reload and show the
        // added report first.
        shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
        assertEquals("教室门夹手", first(find, 0).getHcontent());
    }

    @Test
    public void screensLeftWhileLoadingDropTheirDialogs() {
        ActivityController<DangerFindActivity> reports = Robolectric.buildActivity(DangerFindActivity.class).setup();
        idle();
        find = reports.get();
        ListView unhandled = tab(0);
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(unhandled, "mOnScrollListener");
        // Scrolling to the end without idling leaves the page request pending while its loading
        // dialog shows.
        listener.onScroll(unhandled, 0, 5, 5);
        listener.onScrollStateChanged(unhandled, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Dialog pageLoading = ShadowDialog.getLatestDialog();
        // create() alone is enough for the detail screen to start loading by id and show its own
        // dialog.
        ActivityController<HiddenDangerDetailActivty> detail = Robolectric.buildActivity(HiddenDangerDetailActivty.class,
                new Intent().putExtra("id", "107")).create();
        Dialog detailLoading = ShadowDialog.getLatestDialog();
        assertTrue(pageLoading.isShowing() && detailLoading.isShowing());
        // Destroying both screens must close their dialogs even though neither request has
        // finished.
        reports.pause().stop().destroy();
        detail.destroy();
        assertFalse(pageLoading.isShowing());
        assertFalse(detailLoading.isShowing());
        // The pending responses then run against destroyed screens; the test relies on this not
        // throwing.
        idle();
    }
}
