package com.telnorix.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.attendance.CancelLeaveActivity;
import com.telnorix.risk.activity.attendance.StudentAttendanceActivity;
import com.telnorix.risk.activity.attendance.StudentLeaveActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

public class AttendanceTest extends TestSupport {

    /**
     * Builds expected text for dates relative to today in the form's display style, zero-padded,
     * e.g. 2026年11月19日.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

    @Before
    public void logIn() throws Exception {
        // Runs before each test, so every screen starts from a session logged in with the shared
        // test account.
        login(PHONE, PASSWORD);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Idles after the click so anything the handler posted, such as a backend reply, has been
        // applied before the caller asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    private StudentLeaveActivity openLeave(Intent intent) {
        // setup() runs create, start and resume. The idle afterwards lets the form's load finish,
        // so callers see filled fields.
        StudentLeaveActivity activity = Robolectric.buildActivity(StudentLeaveActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void monthShowsTeachersDaysAndLeaveAsMarksAndCounts() {
        StudentAttendanceActivity activity = Robolectric.buildActivity(StudentAttendanceActivity.class).setup().get();
        idle();
        // The view opens on the current month, so the expected title is built from now rather than
        // fixed.
        assertEquals(YearMonth.now().format(DateTimeFormatter.ofPattern("yyyy年MM月")),
                text(activity, R.id.studentattendance_tvMonth));
        // Steps from the current month to November 2026 one click at a time, keeping the test
        // independent of the run date. A negative difference clicks back, a positive one forward,
        // and i moves toward zero by its sign: from January 2027, i starts at -2 and takes two
        // back clicks.
        for (long i = ChronoUnit.MONTHS.between(YearMonth.now(), YearMonth.of(2026, 11)); i != 0; i -= Long.signum(i)) {
            click(activity, i < 0 ? R.id.studentattendance_imgLast : R.id.studentattendance_imgNext);
        }
        assertEquals("2026年11月", text(activity, R.id.studentattendance_tvMonth));
        assertEquals("李小宝", text(activity, R.id.studentattendance_tvStudentName));
        assertEquals("18", text(activity, R.id.studentattendance_tvAttendance));
        assertEquals("3", text(activity, R.id.studentattendance_tvAbsent));
        View calendar = activity.findViewById(R.id.studentattendance_calendar);
        // The calendar keeps its day marks only in the private spDate field, so reflection reads
        // it. Keys are days of the month, and a missing key means an unmarked day.
        Map<Integer, String> marks = ReflectionHelpers.getField(calendar, "spDate");
        assertEquals("1", marks.get(2));
        assertEquals("0", marks.get(10));
        assertEquals("0", marks.get(19));
        assertEquals(null, marks.get(21));

        ListView list = activity.findViewById(R.id.studentattendance_lvAbsent);
        assertEquals(3, list.getCount());
        // Child count equal to item count shows that all three rows were actually laid out. The
        // height check catches rows collapsed to zero.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(list.getChildAt(i).getHeight() > 0);
        }
        // getView with a null convertView builds a fresh row for position 1, independent of what
        // the list has on screen.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("11月19日", ((TextView) row.findViewById(R.id.studentattendance_tvDate)).getText().toString());
        assertEquals("随父母回老家", ((TextView) row.findViewById(R.id.studentattendance_tvReason)).getText().toString());
        // Clicking an absence row should open the leave form for that record, carrying its id in
        // the leaveid extra.
        list.performItemClick(row, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentLeaveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("701", started.getStringExtra("leaveid"));

        click(activity, R.id.studentattendance_imgNext);
        assertEquals("2026年12月", text(activity, R.id.studentattendance_tvMonth));
        // spDate is read again after the month change; a month without records must leave it
        // empty, not keep November's marks.
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(calendar, "spDate")).isEmpty());
    }

    @Test
    public void leaveByIdIsShownReadOnly() {
        StudentLeaveActivity activity = openLeave(new Intent().putExtra("leaveid", "701"));
        assertEquals("缺勤信息", text(activity, R.id.tv_common_title));
        assertEquals("2026年11月19日", text(activity, R.id.et_stuleave_startdate));
        assertEquals("2026年11月20日", text(activity, R.id.et_stuleave_enddate));
        assertEquals("随父母回老家", text(activity, R.id.et_stuleave_reason));
        assertEquals("周一返园", text(activity, R.id.et_stuleave_remark));
        // A leaveid extra opens the form for viewing only: fields are disabled and the save action
        // is hidden.
        assertFalse(activity.findViewById(R.id.et_stuleave_reason).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_common_action).getVisibility());
    }

    @Test
    public void savedSickLeaveBecomesTheCurrentLeave() throws Exception {
        // No leaveid and no open leave gives a new request, with the start date defaulting to
        // today.
        StudentLeaveActivity activity = openLeave(new Intent());
        String today = LocalDate.now().format(SHOWN);
        assertEquals("保存", text(activity, R.id.tv_common_action));
        assertEquals("李小宝", text(activity, R.id.tv_stuleave_childname));
        assertEquals(today, text(activity, R.id.et_stuleave_startdate));
        // Picks the sick-leave kind, so the illness fields filled next are saved and the stored
        // reason becomes "1".
        click(activity, R.id.iv_stuleave_illness);
        ((TextView) activity.findViewById(R.id.et_stuleave_mainsymptoms)).setText("咳嗽");
        ((TextView) activity.findViewById(R.id.et_stuleave_diagnosis)).setText("感冒");
        ((TextView) activity.findViewById(R.id.et_stuleave_hospitalname)).setText("儿童医院");
        click(activity, R.id.tv_common_action);
        assertEquals("保存成功。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Index 1 because seeded leave 701 already sits at index 0 for student 601, and the new
        // row comes after it.
        JSONObject saved = backend.state.findAll("leaves", "studentid", "601").getJSONObject(1);
        // Stored dates are ISO yyyy-MM-dd while the form shows the SHOWN pattern, so both formats
        // are checked.
        assertEquals(LocalDate.now().toString(), saved.getString("startdate"));
        assertEquals("1", saved.getString("reason"));
        assertEquals("儿童医院", saved.getString("hospital"));

        // Reopening without an id now finds the saved leave as current. The action turns into the
        // cancel button, and the illness fields come back filled and locked.
        activity = openLeave(new Intent());
        assertEquals("销假", text(activity, R.id.tv_common_action));
        assertEquals(today, text(activity, R.id.et_stuleave_enddate));
        assertEquals("咳嗽", text(activity, R.id.et_stuleave_mainsymptoms));
        assertEquals("感冒", text(activity, R.id.et_stuleave_diagnosis));
        assertFalse(activity.findViewById(R.id.et_stuleave_diagnosis).isEnabled());
    }

    @Test
    public void cancelledLeaveEndsAndTheFormReloads() throws Exception {
        LocalDate today = LocalDate.now();
        // Seeds leave 702, running from today for three days with an empty sickdate, so the form
        // opens it as the current leave.
        backend.state.table("leaves").put(new JSONObject().put("id", "702").put("studentid", "601")
                .put("startdate", today.toString()).put("enddate", today.plusDays(3).toString()).put("sickdate", "")
                .put("reason", "0").put("illnessreson", "外出旅行"));
        StudentLeaveActivity leave = openLeave(new Intent());
        assertEquals("外出旅行", text(leave, R.id.et_stuleave_reason));
        click(leave, R.id.tv_common_action);
        // The form starts the cancel screen for a result, passing the id as leaveId (capital I,
        // unlike leaveid) and the end date already in display format.
        Intent intent = shadowOf(leave).getNextStartedActivityForResult().intent;
        assertEquals("702", intent.getStringExtra("leaveId"));
        assertEquals(today.plusDays(3).format(SHOWN), intent.getStringExtra("endTime"));

        CancelLeaveActivity cancel = Robolectric.buildActivity(CancelLeaveActivity.class, intent).setup().get();
        assertEquals(today.toString(), text(cancel, R.id.tv_stuleave_rereporttime));
        click(cancel, R.id.tv_common_action);
        // Cancelling asks for confirmation first; only the positive button goes on to write
        // sickdate.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(cancel.isFinishing());
        assertEquals(StudentLeaveActivity.CANCELOPT, shadowOf(cancel).getResultCode());
        assertEquals(today.toString(), backend.state.find("leaves", "id", "702").getString("sickdate"));

        // Robolectric does not route results between separately built activities, so the cancel
        // screen's code and intent are delivered to the form by hand. The form then reloads and,
        // with no open leave left, becomes a new editable request.
        shadowOf(leave).receiveResult(intent, StudentLeaveActivity.CANCELOPT, shadowOf(cancel).getResultIntent());
        idle();
        assertEquals("保存", text(leave, R.id.tv_common_action));
        assertTrue(leave.findViewById(R.id.et_stuleave_reason).isEnabled());
    }

    @Test
    public void dateFieldOpensAPickerAfterTheQueryFailed() {
        // Makes the leave query throw so the form's load fails; the date field must still open its
        // picker afterwards.
        backend.op("com.telnorix.parent.stuentattendance.QueryStudentLeaveService", args -> {
            throw new Exception("down");
        });
        StudentLeaveActivity activity = openLeave(new Intent());
        assertEquals("获取信息失败,请稍后再试。", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.et_stuleave_startdate);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void startAfterEndIsRefused() {
        StudentLeaveActivity activity = openLeave(new Intent());
        ((TextView) activity.findViewById(R.id.et_stuleave_reason)).setText("家中有事");
        click(activity, R.id.et_stuleave_startdate);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The DatePicker takes zero-based months, hence getMonthValue() - 1 in the next line.
        LocalDate later = LocalDate.now().plusDays(5);
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(later.format(SHOWN), text(activity, R.id.et_stuleave_startdate));
        // With the start five days past today, saving must be refused with the start-before-end
        // toast and the screen left open.
        click(activity, R.id.tv_common_action);
        assertEquals("“开始日期”应该在“结束日期”之前。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Only the seeded leave remains, so the refusal came before anything was stored.
        assertEquals(1, backend.state.findAll("leaves", "studentid", "601").length());
    }
}
