/*
 * Checks the me tab of the main screen and the profile, invitation and share screens opened from
 * it against the backend's stored tables. meTab logs in as a given phone, builds the main screen
 * and switches to the tab. Each test then clicks views, idles so requests complete, and compares
 * texts, toasts and table rows. Expected names come from backend.state rows rather than fixed
 * strings, so they follow the seed data. Some rows are fetched before a save and read after it,
 * which relies on the backend changing the row object in place.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.personcenter.BabyInfoActivity;
import com.telnorix.risk.activity.personcenter.ParentInfoActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab, the invitation, the parent's and the baby's profiles and the WeChat share. */
public class PersonTest extends TestSupport {

    private JSONObject row(String table, String id) {
        // Rows are matched on their "id" column; parents use their phone as id, so a phone selects
        // a parent row.
        return backend.state.find(table, "id", id);
    }

    /** Logs in and opens the me tab of the main screen. */
    private MainActivity meTab(String phone) throws Exception {
        // Logging in before building the main screen makes it load that user's family; idle after
        // the tab click lets the tab's own requests finish.
        login(phone, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        idle();
        return main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsTheFamilyAndClass() throws Exception {
        MainActivity main = meTab(PHONE);
        assertEquals(row("parents", PHONE).getString("name"), text(main, R.id.me_text_daddy));
        // The mother label stays this invitation prompt when no parent of child 601 has sex "2";
        // otherwise the loop keeps the name of the last such parent.
        String mom = "邀请妈妈";
        JSONArray family = backend.state.findAll("parents", "childid", "601");
        for (int i = 0; i < family.length(); i++) {
            if ("2".equals(family.getJSONObject(i).getString("sex"))) {
                mom = family.getJSONObject(i).getString("name");
            }
        }
        assertEquals(mom, text(main, R.id.me_text_mom));
        assertEquals(row("children", "601").getString("name"), text(main, R.id.me_text_baby));
        // School and class are shown joined by two spaces, and the kindergarten row cannot be
        // clicked.
        assertEquals("阳光幼儿园  大一班", text(main, R.id.me_text_kindsgarden));
        assertFalse(main.findViewById(R.id.me_kindsgarden).isEnabled());
    }

    @Test
    public void invitationIsStoredAndARegisteredPhoneRefused() throws Exception {
        // This account's family has no father yet, so clicking the father's image shows the
        // invitation panel instead of a profile.
        MainActivity main = meTab("13800000002");
        main.findViewById(R.id.me_image_daddy).performClick();
        View panel = main.findViewById(R.id.me_invitation);
        assertEquals(View.VISIBLE, panel.getVisibility());
        EditText phone = main.findViewById(R.id.edit_invitation);
        // Inviting an already registered phone is refused with the phoneisexist string.
        phone.setText(PHONE);
        main.findViewById(R.id.btn_invitation).performClick();
        idle();
        assertEquals(main.getString(R.string.phoneisexist), ShadowToast.getTextOfLatestToast());

        phone.setText("13800000913");
        main.findViewById(R.id.btn_invitation).performClick();
        idle();
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());
        String baby = row("children", "602").getString("name");
        // After a successful invitation the father label becomes the baby's name followed by 的爸爸
        // until the invited parent sets a name.
        assertEquals(baby + "的爸爸", text(main, R.id.me_text_daddy));
        JSONObject invited = backend.state.find("parents", "phone", "13800000913");
        assertEquals("602", invited.getString("childid"));
        // The invited parent is stored against child 602 with sex "1".
        assertEquals("1", invited.getString("sex"));
    }

    @Test
    public void nicknameSavedOrRefusedAndPhotoUploaded() throws Exception {
        MainActivity main = meTab("13800000002");
        // Fetched before the edits and read again after them, relying on the backend updating this
        // object in place.
        JSONObject parent = row("parents", "13800000002");
        main.findViewById(R.id.me_image_mom).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("13800000002", open.getStringExtra("id"));
        ParentInfoActivity screen = Robolectric.buildActivity(ParentInfoActivity.class, open).setup().get();
        assertEquals("13800000002", text(screen, R.id.et_parentphone));
        EditText nick = screen.findViewById(R.id.et_parentnick);
        // Another parent's nickname triggers the duplicate refusal, and the screen stays open.
        nick.setText(row("parents", PHONE).getString("nickname"));
        screen.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("这个昵称已被注册", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.image_parent).performClick();
        // Item 1 of the photo chooser picks from the gallery, giving an ACTION_PICK intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        // The picked file is passed on to a crop intent; the crop result returns the bitmap in the
        // "data" extra, which starts the upload.
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        idle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        String photo = parent.getString("photo");
        assertTrue(photo.startsWith("http://files.example/BS_PARENTS/13800000002/photopath/"));
        // Dropping the host gives the key under which the backend keeps the uploaded file.
        assertNotNull(backend.state.files.get(photo.substring("http://files.example".length())));

        nick.setText("丽丽妈");
        screen.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("丽丽妈", parent.getString("nickname"));
    }

    @Test
    public void babyDetailsSaved() throws Exception {
        MainActivity main = meTab("13800000002");
        main.findViewById(R.id.me_image_baby).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("602", open.getStringExtra("id"));
        BabyInfoActivity screen = Robolectric.buildActivity(BabyInfoActivity.class, open).setup().get();
        EditText name = screen.findViewById(R.id.et_babyname);
        name.setText("");
        // An empty name is refused at once, without idling, so the check runs before any request.
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("请检查输入的内容", ShadowToast.getTextOfLatestToast());

        name.setText("张小朵");
        screen.findViewById(R.id.et_babybirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 3 is April; the backend keeps
        // "2020-04-9", month padded and day not.
        picker.updateDate(2020, 3, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Choosing the boy icon stores sex "1".
        screen.findViewById(R.id.iv_boy).performClick();
        screen.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        JSONObject child = row("children", "602");
        assertEquals("张小朵", child.getString("name"));
        assertEquals("2020-04-9", child.getString("birthday"));
        assertEquals("1", child.getString("sex"));
    }

    @Test
    public void weChatShareBuildsItsCard() throws Exception {
        MainActivity main = meTab(PHONE);
        main.findViewById(R.id.me_recommend).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The WeChat option sends a request to the chat-session scene.
        sheet.findViewById(R.id.share_weixin).performClick();
        // The last request sent is read back from WXAPIFactory.
        SendMessageToWX.Req req = WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://portal.example/scanqr.html", req.message.mediaObject.webpageUrl);
        assertEquals("家长与校园的互动平台，让您的宝贝与安全同行", req.message.title);
        // The thumbnail must be present and under 32 * 1024 = 32768 bytes.
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length < 32 * 1024);
        assertTrue(req.transaction.startsWith("webpage"));

        // The moments option sends the same card to the timeline scene instead.
        sheet.findViewById(R.id.share_friend).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.getLastReq().scene);
        assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.getRegisteredAppId());
    }
}
