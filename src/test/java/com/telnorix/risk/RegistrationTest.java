/*
 * Walks parent registration and school binding against the in-process backend: baby details,
 * parent details with an SMS code, the family screen, school search, class choice, the application
 * status and the bind check that routes a logged-in parent. Screens are chained through next(),
 * which waits until an activity starts another, checks its class and hands back its intent for
 * building the following screen. Tests that begin mid-flow seed a parent and child with newParent
 * in the binding state they need, and build the screen with the extras the previous one would
 * pass. Results that arrive later than a single idle() are awaited with waitFor on a toast, list
 * or started intent.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.LoginActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.community.TopicListActivity;
import com.telnorix.risk.activity.parentreg.BabyInfoActivity;
import com.telnorix.risk.activity.parentreg.BindClassActivity;
import com.telnorix.risk.activity.parentreg.BindSchoolActivity;
import com.telnorix.risk.activity.parentreg.FamilyActivity;
import com.telnorix.risk.activity.parentreg.ParentInfoActivity;
import com.telnorix.risk.activity.parentreg.ShowSchoolActivity;
import com.telnorix.risk.activity.parentreg.TurnToBindResult;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegistrationTest extends TestSupport {

    /**
     * Application context used to build intents, grant permissions, reach the location service and
     * read UserInfo.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newParentRegistersAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        // The register link starts the baby screen, which next() checks before the test builds it.
        BabyInfoActivity baby = Robolectric.buildActivity(BabyInfoActivity.class, next(login, BabyInfoActivity.class)).setup().get();
        text(baby, R.id.et_babyname, "王小米");
        TextView birthday = baby.findViewById(R.id.et_babybirthday);
        birthday.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2021, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2021-03-05", birthday.getText().toString());
        // Choosing the girl stores baby sex "2", and btn_immother makes the registering parent the
        // mother, also sex "2".
        baby.findViewById(R.id.ll_girl).performClick();
        baby.findViewById(R.id.btn_immother).performClick();

        // The baby screen starts the parent form for a result, so it is read from the for-result
        // record.
        Intent form = shadowOf(baby).getNextStartedActivityForResult().intent;
        ParentInfoActivity info = Robolectric.buildActivity(ParentInfoActivity.class, form).setup().get();
        String phone = newPhone();
        text(info, R.id.et_imcellphone, phone);
        info.findViewById(R.id.btn_getidentifycode).performClick();
        waitFor(() -> "验证码已发送至您的手机，请您尽快注册。".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the captchas row the backend stored when it sent the SMS.
        text(info, R.id.et_identifycode, backend.state.find("captchas", "phone", phone).getString("code"));
        text(info, R.id.et_password, PASSWORD);
        // The phone is appended so nicknames stay unique across tests.
        text(info, R.id.et_nikename, "米妈" + phone);
        text(info, R.id.et_reg_parentname, "王芳");
        info.findViewById(R.id.btn_family).performClick();

        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class, next(info, FamilyActivity.class)).setup().get();
        // By the time the family screen starts, the parent and child rows already exist with the
        // entered values.
        JSONObject parent = backend.state.find("parents", "phone", phone);
        JSONObject child = backend.state.find("children", "id", parent.getString("childid"));
        assertEquals(Arrays.asList("王芳", "2", "王小米", "2021-03-05", "2"), Arrays.asList(parent.getString("name"),
                parent.getString("sex"), child.getString("name"), child.getString("birthday"), child.getString("sex")));
        family.findViewById(R.id.btn_finish).performClick();

        BindSchoolActivity school = Robolectric.buildActivity(BindSchoolActivity.class, next(family, BindSchoolActivity.class)).setup().get();
        // Going back from the school screen asks for confirmation; accepting skips binding and
        // opens the main screen.
        school.findViewById(R.id.iv_common_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(school, MainActivity.class);
        // The stored user id is the new parent's id.
        assertEquals(parent.getString("id"), UserInfo.getUserId(app));
    }

    @Test
    public void registrationRefusesARegisteredPhoneAndAWrongCode() throws Exception {
        // Opened directly with the extras the baby screen would pass.
        ParentInfoActivity info = Robolectric.buildActivity(ParentInfoActivity.class, new Intent(app, ParentInfoActivity.class)
                .putExtra("babyname", "王小米").putExtra("babybirthday", "2021-03-05").putExtra("babysex", "1")
                .putExtra("psex", "1")).setup().get();
        // The seeded account's phone is refused as soon as a code is requested.
        text(info, R.id.et_imcellphone, PHONE);
        info.findViewById(R.id.btn_getidentifycode).performClick();
        waitFor(() -> "手机号码已被注册，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));

        String phone = newPhone();
        text(info, R.id.et_imcellphone, phone);
        // A code that was never sent is refused, and no parent row is created.
        text(info, R.id.et_identifycode, "123456");
        text(info, R.id.et_password, PASSWORD);
        text(info, R.id.et_nikename, "米爸" + phone);
        text(info, R.id.et_reg_parentname, "王强");
        info.findViewById(R.id.btn_family).performClick();
        waitFor(() -> "验证码错误，请重新输入。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, backend.state.find("parents", "phone", phone));
    }

    @Test
    public void invitationStoresTheOtherParent() throws Exception {
        JSONObject me = newParent("none", "");
        FamilyActivity family = family(me);
        // Inviting one's own phone is refused as a duplicate.
        text(family, R.id.et_otherparent, me.getString("phone"));
        family.findViewById(R.id.btn_finish).performClick();
        waitFor(() -> "手机号码重复，请重新输入。".equals(ShadowToast.getTextOfLatestToast()));

        String phone = newPhone();
        text(family, R.id.et_otherparent, phone);
        family.findViewById(R.id.btn_finish).performClick();
        next(family, BindSchoolActivity.class);
        JSONObject invited = backend.state.find("parents", "phone", phone);
        // The invited parent is stored inactive, with the same child, sex "2" as the other parent
        // of a father, and a name built from the baby name extra plus 的妈妈.
        assertFalse(invited.getBoolean("active"));
        assertEquals(Arrays.asList(me.getString("childid"), "2", "小花的妈妈"),
                Arrays.asList(invited.getString("childid"), invited.getString("sex"), invited.getString("name")));
    }

    @Test
    public void familyPhotoIsUploadedAndStored() throws Exception {
        JSONObject me = newParent("none", "");
        FamilyActivity family = family(me);
        family.findViewById(R.id.babyphoto).performClick();
        // The photo chooser is dismissed and the cropped result is delivered directly with the
        // PHOTORESOULT code.
        ShadowDialog.getLatestDialog().dismiss();
        family.onActivityResult(PhotoUtils.PHOTORESOULT, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String childId = me.getString("childid");
        // The stored photo path carries the child's id.
        assertTrue(backend.state.find("children", "id", childId).getString("photo").contains("BS_STUDENT/" + childId + "/photopath/"));
    }

    @Test
    public void schoolsFoundByLocationAndByName() throws Exception {
        // Permissions, an enabled network provider and a last known fix with city and area codes
        // in its extras let the school screen search by location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        Bundle codes = new Bundle();
        codes.putString("citycode", "010");
        codes.putString("adcode", "110105");
        fix.setExtras(codes);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        BindSchoolActivity school = Robolectric.buildActivity(BindSchoolActivity.class, new Intent(app, BindSchoolActivity.class)
                .putExtra("puuid", "502").putExtra("phone", "13800000002").putExtra("password", PASSWORD)).setup().get();
        ListView list = school.findViewById(R.id.lv_schoollist);
        // The location search lists one school; the name search below replaces it.
        waitFor(() -> rows(list, R.id.tv_schoolname).equals(Arrays.asList("阳光幼儿园")));

        text(school, R.id.et_searchschool, "彩虹");
        school.findViewById(R.id.tv_schoolsearch).performClick();
        waitFor(() -> rows(list, R.id.tv_schoolname).equals(Arrays.asList("彩虹幼儿园")));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Choosing a school starts the class screen for a result, carrying the school's id.
        assertEquals("202", shadowOf(school).getNextStartedActivityForResult().intent.getStringExtra("schoolid"));
    }

    @Test
    public void bindingAClassShowsTheApplicationAndRevokingReturnsToBinding() throws Exception {
        JSONObject me = newParent("none", "");
        JSONObject child = backend.state.find("children", "id", me.getString("childid"));
        BindClassActivity classes = Robolectric.buildActivity(BindClassActivity.class, new Intent(app, BindClassActivity.class)
                .putExtra("puuid", me.getString("id")).putExtra("schoolid", "201").putExtra("schoolname", "阳光幼儿园")
                .putExtra("schooladdress", "北京市朝阳区阳光路1号").putExtra("phone", me.getString("phone"))
                .putExtra("password", PASSWORD)).setup().get();
        ListView list = classes.findViewById(R.id.lv_classlist);
        // The school's two classes are listed; the second, at position 1, is chosen.
        waitFor(() -> rows(list, R.id.tv_reg_classname).equals(Arrays.asList("大一班", "中二班")));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The class dialog's bind button submits the application.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reg_bindclass).performClick();

        ShowSchoolActivity show = Robolectric.buildActivity(ShowSchoolActivity.class, next(classes, ShowSchoolActivity.class)).setup().get();
        // The child row, fetched before binding, shows the application in place: state "applied"
        // for class 302.
        assertEquals("applied 302", child.getString("bindstate") + " " + child.getString("classid"));
        assertEquals("阳光幼儿园 中二班", ((TextView) show.findViewById(R.id.tv_school_class)).getText().toString());
        show.findViewById(R.id.btn_showschoolrevoke).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Revoking after confirmation returns to school binding with the parent's id and resets
        // the child's state to "none".
        assertEquals(me.getString("id"), next(show, BindSchoolActivity.class).getStringExtra("puuid"));
        assertEquals("none", child.getString("bindstate"));
    }

    @Test
    public void revokingAnApprovedApplicationIsRefused() throws Exception {
        JSONObject me = newParent("approved", "301");
        ShowSchoolActivity show = Robolectric.buildActivity(ShowSchoolActivity.class, new Intent(app, ShowSchoolActivity.class)
                .putExtra("sname", "阳光幼儿园").putExtra("address", "北京市朝阳区阳光路1号").putExtra("cname", "大一班")
                .putExtra("puuid", me.getString("id")).putExtra("classid", "301")).setup().get();
        show.findViewById(R.id.btn_showschoolrevoke).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An approved application cannot be revoked; the refusal toast comes and the state stays
        // "approved".
        waitFor(() -> "您的申请已经通过，不能进行撤销操作。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("approved", backend.state.find("children", "id", me.getString("childid")).getString("bindstate"));
    }

    @Test
    public void bindCheckRoutesEachState() throws Exception {
        // An unbound parent is sent to school binding with the stored user id.
        Intent unbound = bindCheck(newParent("none", ""));
        assertEquals(BindSchoolActivity.class.getName(), unbound.getComponent().getClassName());
        assertEquals(UserInfo.getUserId(app), unbound.getStringExtra("puuid"));

        // A parent with a pending application is sent to the status screen with school and class
        // names.
        Intent applied = bindCheck(newParent("applied", "303"));
        assertEquals(ShowSchoolActivity.class.getName(), applied.getComponent().getClassName());
        assertEquals("彩虹幼儿园 小一班", applied.getStringExtra("sname") + " " + applied.getStringExtra("cname"));

        // A bound parent reaches the topic list, and the class's school id is stored as the org
        // id.
        Intent bound = bindCheck(newParent("approved", "301"));
        assertEquals(TopicListActivity.class.getName(), bound.getComponent().getClassName());
        assertEquals("201", UserInfo.getOrgId(app));
    }

    /** The family screen as registration opens it for the father of a girl. */
    private FamilyActivity family(JSONObject me) throws Exception {
        // Phone and password ride along as extras, as the registration chain passes them to later
        // screens.
        return Robolectric.buildActivity(FamilyActivity.class, new Intent(app, FamilyActivity.class)
                .putExtra("psex", "1").putExtra("bsex", "2").putExtra("puuid", me.getString("id"))
                .putExtra("buuid", me.getString("childid")).putExtra("bname", "小花").putExtra("pname", "花爸")
                .putExtra("phone", me.getString("phone")).putExtra("password", PASSWORD)).setup().get();
    }

    /** Logs the parent in and runs the bind check that the class ring tile makes; the screen it opens. */
    private Intent bindCheck(JSONObject parent) throws Exception {
        login(parent.getString("phone"), PASSWORD);
        // A plain activity hosts the check, so whatever it starts can be read from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new TurnToBindResult().initBindReuslt(host, null, "linear_homewold_parent_classring");
        // peek leaves the intent in place; get below consumes it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    /** A parent with a baby in the given binding state, stored as registration stores them. */
    private JSONObject newParent(String bindstate, String classId) throws Exception {
        // The child gets a fresh id from the backend counter and the given class and state.
        String childId = backend.state.nextId();
        backend.state.table("children").put(new JSONObject().put("id", childId).put("name", "小宝").put("birthday", "2021-03-05")
                .put("sex", "1").put("classid", classId).put("bindstate", bindstate).put("photo", ""));
        String phone = newPhone();
        // Parents are keyed by phone, and these are stored active, unlike invited parents.
        JSONObject parent = new JSONObject().put("id", phone).put("pkey", backend.state.nextId()).put("phone", phone)
                .put("password", PASSWORD).put("name", "家长").put("nickname", "家长" + phone).put("sex", "1").put("childid", childId).put("photo", "")
                .put("email", "").put("active", true);
        backend.state.table("parents").put(parent);
        return parent;
    }

    private String newPhone() {
        // "137" followed by the next id padded to eight digits, so id 42 gives 13700000042; the id
        // must parse as an int.
        return String.format("137%08d", Integer.parseInt(backend.state.nextId()));
    }

    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start the next screen, checks which one it is, and gives its intent. */
    private static Intent next(Activity activity, Class<?> screen) throws Exception {
        // Peeking waits without consuming; getNextStartedActivity then takes the intent so a later
        // call sees the next start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts of the list's rows in the given view. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each row view is built fresh from the adapter, so this works on lists that are never
        // laid out; a missing adapter gives an empty list, so waitFor keeps waiting until one is
        // set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
