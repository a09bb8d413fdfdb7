package com.telnorix.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.BabyCourseActivity;
import com.telnorix.risk.activity.BabyCourseAddActivity;
import com.telnorix.risk.activity.BabyCourseEditActivity;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.model.ClassMembersModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CourseTest extends TestSupport {

    /**
     * Year and semester come from the backend's term. Both day() and the seeded rows use them so
     * their courses land in the term the screens show.
     */
    private JSONObject term;

    @Before
    public void loginAndTerm() throws Exception {
        login(PHONE, PASSWORD);
        term = backend.call("com.telnorix.parent.badaycourse.GetWeekDateService",
                new JSONArray().put(new JSONObject().put("amount", -1))).getJSONObject(0);
    }

    private JSONArray day(String week) throws Exception {
        // The request key is spelled semeaster while the term's field is semester; both are used
        // exactly as the service names them.
        return backend.call("com.telnorix.parent.badaycourse.QueryBabyCourseService", new JSONArray().put(new JSONObject()
                .put("classid", "301").put("year", term.getString("year")).put("semeaster", term.getString("semester"))
                .put("week", week)));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void weekdayShowsItsMorningAndAfternoonCourses() throws Exception {
        // Each triple is MN, NODEBNUM and COURSENAME; MN "1" rows show in the morning list, "2" in
        // the afternoon. The second morning lesson is inserted before the first, so the screen
        // must order by lesson number.
        for (String[] c : new String[][] {{"1", "2", "手工"}, {"1", "1", "早操"}, {"2", "1", "故事"}}) {
            backend.state.table("courses").put(new JSONObject().put("CCID", backend.state.nextId()).put("CLASSID", "301")
                    .put("YEAR", term.getString("year")).put("SEMESTER", term.getString("semester")).put("WEEK", "3")
                    .put("MN", c[0]).put("NODEBNUM", c[1]).put("COURSENAME", c[2]).put("COURSECONTENT", ""));
        }
        BabyCourseActivity activity = Robolectric.buildActivity(BabyCourseActivity.class).setup().get();
        idle();
        // Wednesday shows the rows seeded with WEEK "3", so the week value is the weekday number;
        // Friday is "5" below.
        activity.findViewById(R.id.tv_wednesday).performClick();
        click(activity, R.id.tv_wednesday);
        LinearLayout am = activity.findViewById(R.id.ll_am);
        assertEquals(2, am.getChildCount());
        assertEquals("第一节", text(am.getChildAt(0), R.id.tv_coursenode));
        assertEquals("早操", text(am.getChildAt(0), R.id.tv_coursetitle));
        assertEquals("手工", text(am.getChildAt(1), R.id.tv_coursetitle));
        LinearLayout pm = activity.findViewById(R.id.ll_pm);
        assertEquals("故事", text(pm.getChildAt(0), R.id.tv_coursetitle));
        // The selected day's label takes the highlight colour, compared as an opaque ARGB int.
        assertEquals(0xFFFF5A34, ((TextView) activity.findViewById(R.id.tv_wednesday)).getCurrentTextColor());

        click(activity, R.id.tv_thursday);
        // A day without courses shows the empty placeholder and clears the rows left from
        // Wednesday.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nothing_layout).getVisibility());
        assertEquals(0, am.getChildCount());
    }

    @Test
    public void courseAddedThenDeletedAndTheRestRenumbered() throws Exception {
        // Keeping the controller lets the timetable be stopped while the editor is open and
        // restarted afterwards.
        ActivityController<BabyCourseActivity> timetable = Robolectric.buildActivity(BabyCourseActivity.class).setup();
        idle();
        click(timetable.get(), R.id.tv_friday);
        click(timetable.get(), R.id.title_right);
        Intent toEdit = shadowOf(timetable.get()).getNextStartedActivity();
        timetable.pause().stop();
        BabyCourseEditActivity edit = Robolectric.buildActivity(BabyCourseEditActivity.class, toEdit).setup().get();
        idle();
        // The editor's android.R.id.text1 shows the year from the term service.
        assertEquals(term.getString("year"), ((TextView) edit.findViewById(android.R.id.text1)).getText().toString());
        click(edit, R.id.tv_friday_e);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_nothing_layout_e).getVisibility());
        click(edit, R.id.tv_common_action);

        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The add screen is started for a result, with the chosen weekday as week "5".
        assertEquals("5", intent.getStringExtra("week"));
        BabyCourseAddActivity add = Robolectric.buildActivity(BabyCourseAddActivity.class, intent).setup().get();
        assertEquals("周五课程表", text(add.getWindow().getDecorView(), R.id.tv_common_title));
        // Tapping the morning add row appends a second lesson row, while the afternoon keeps its
        // one default row.
        click(add, R.id.ll_addcourseam);
        LinearLayout am = add.findViewById(R.id.ll_courseaddam);
        LinearLayout pm = add.findViewById(R.id.ll_courseaddpm);
        String[] names = {"语言", "数学"};
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "第一节" : "第二节", text(am.getChildAt(i), R.id.tv_couseadditem_nobe));
            ((EditText) am.getChildAt(i).findViewById(R.id.et_couseadditem_name)).setText(names[i]);
            ((EditText) am.getChildAt(i).findViewById(R.id.et_couseadditem_content)).setText("内容" + i);
        }
        click(add, R.id.tv_common_action);
        // An empty afternoon name blocks the save with a toast naming the afternoon's first
        // lesson, and the screen stays open.
        assertEquals("请输入下午第一节课的课程名称。", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) pm.getChildAt(0).findViewById(R.id.et_couseadditem_name)).setText("美术");
        ((EditText) pm.getChildAt(0).findViewById(R.id.et_couseadditem_content)).setText("画树叶");
        click(add, R.id.tv_common_action);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Three Friday courses are stored: two morning, one afternoon.
        assertEquals(3, day("5").length());

        // Hands the add screen's result to the editor so it reloads the day.
        shadowOf(edit).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        LinearLayout amRows = edit.findViewById(R.id.ll_am_e);
        assertEquals(2, amRows.getChildCount());
        // Deleting the first morning lesson removes it in the backend and renumbers the remaining
        // one as lesson 1, both on screen and in NODEBNUM.
        amRows.getChildAt(0).findViewById(R.id.iv_deletecourse).performClick();
        idle();
        assertEquals(1, amRows.getChildCount());
        assertEquals("第一节", text(amRows.getChildAt(0), R.id.tv_coursenode_e));
        assertEquals("数学", text(amRows.getChildAt(0), R.id.tv_coursetitle_e));
        JSONArray saved = day("5");
        assertEquals(2, saved.length());
        assertEquals("数学", saved.getJSONObject(0).getString("COURSENAME"));
        assertEquals("1", saved.getJSONObject(0).getString("NODEBNUM"));

        // Restarting and resuming the timetable must reload it, so it shows the editor's deletion.
        timetable.restart().resume();
        idle();
        LinearLayout shown = timetable.get().findViewById(R.id.ll_am);
        assertEquals(1, shown.getChildCount());
        assertEquals("数学", text(shown.getChildAt(0), R.id.tv_coursetitle));
    }

    @Test
    public void selectAllAgreesEveryApplicationAndMovesTheParentsIntoTheMembers() throws Exception {
        // Seeds fifteen children with bindstate applied in class 301, each with a parent row whose
        // phone is made distinct by i.
        String[] childIds = new String[15];
        for (int i = 0; i < childIds.length; i++) {
            childIds[i] = backend.state.nextId();
            backend.state.table("children").put(new JSONObject().put("id", childIds[i]).put("name", "王小雨" + i)
                    .put("sex", "2").put("classid", "301").put("bindstate", "applied"));
            String phone = "138000001" + (10 + i);
            backend.state.table("parents").put(new JSONObject().put("id", phone).put("name", "王芳" + i)
                    .put("phone", phone).put("sex", "2").put("childid", childIds[i]));
        }

        ClassMembersActivity activity = Robolectric.buildActivity(ClassMembersActivity.class).setup().get();
        idle();
        ListView members = activity.findViewById(R.id.classmembers_lv_children);
        assertFalse(contains(members, "王芳0"));

        activity.findViewById(R.id.classmembers_tv_apply).performClick();
        click(activity, R.id.tv_common_action);
        ListView apply = activity.findViewById(R.id.classmembers_lv_apply);
        // All fifteen must exist as child views, not just in the adapter, so every application is
        // laid out.
        assertEquals(15, apply.getChildCount());
        assertEquals("妈妈", text(apply.getChildAt(14), R.id.cbapplyitem_parentname));
        click(activity, R.id.tv_common_action);
        click(activity, R.id.classmembers_btn_agree);
        for (String childId : childIds) {
            // Agreeing must approve every application, including rows past the first screenful.
            assertEquals("approved", backend.state.find("children", "id", childId).getString("bindstate"));
        }

        // Going back to the members tab reloads it, so the approved parents now appear.
        click(activity, R.id.classmembers_tv_title);
        assertTrue(contains(members, "王芳14"));
    }

    @Test
    public void failedSaveKeepsTheAddScreenOpen() throws Exception {
        // Makes the add service throw, so the save fails only after validation has passed.
        backend.op("com.telnorix.parent.badaycourse.AddBabyCourseService", args -> {
            throw new Exception("down");
        });
        Intent intent = new Intent().putExtra("year", term.getString("year")).putExtra("semeaster", term.getString("semester"))
                .putExtra("week", "2");
        BabyCourseAddActivity add = Robolectric.buildActivity(BabyCourseAddActivity.class, intent).setup().get();
        // Fills the default first row of both the morning and afternoon lists so validation passes
        // and the save call is reached.
        for (int id : new int[] {R.id.ll_courseaddam, R.id.ll_courseaddpm}) {
            View row = ((LinearLayout) add.findViewById(id)).getChildAt(0);
            ((EditText) row.findViewById(R.id.et_couseadditem_name)).setText("语言");
            ((EditText) row.findViewById(R.id.et_couseadditem_content)).setText("儿歌");
        }
        click(add, R.id.tv_common_action);
        assertEquals("保存课程失败，请稍后再试。", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editorWithoutTheWeekDateNeitherOpensTheAddScreenNorCrashesOnAResult() throws Exception {
        backend.op("com.telnorix.parent.badaycourse.GetWeekDateService", args -> {
            throw new Exception("down");
        });
        BabyCourseEditActivity edit = Robolectric.buildActivity(BabyCourseEditActivity.class).setup().get();
        idle();
        click(edit, R.id.tv_common_action);
        // Without the week date the editor has no term, so its add action starts nothing.
        assertEquals(null, shadowOf(edit).getNextStartedActivityForResult());
        // Delivers a save result as if an add screen had returned; the test only requires that
        // handling it does not throw.
        shadowOf(edit).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("save", "ok"));
    }

    private static boolean contains(ListView list, String motherName) {
        // Scans adapter items, not child views, so members that are off screen still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (motherName.equals(((ClassMembersModel) list.getAdapter().getItem(i)).motherName)) {
                return true;
            }
        }
        return false;
    }
}
