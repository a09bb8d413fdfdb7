/*
 * Covers the topic and class-circle screens: choosing topics, paging post lists, publishing a post
 * with a picture, commenting and liking, the picture album and deleting one's own posts. Rows only
 * exist once a list has been measured and laid out, so the helpers force layouts at fixed sizes.
 * Paging is driven by calling the list's scroll listener directly. Several tests swap a backend
 * operation for one that returns null or throws to see how screens cope, and screen results are
 * handed back by hand with receiveResult.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.community.ClassRingDetailActivity;
import com.telnorix.risk.activity.community.MyAlbumActivity;
import com.telnorix.risk.activity.community.NewTopicActivity;
import com.telnorix.risk.activity.community.TopicListActivity;
import com.telnorix.risk.activity.community.TopicTypeActivity;
import com.telnorix.risk.activity.personcenter.MyTopicActivity;
import com.telnorix.risk.model.TopicContent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import backend.Backend;

public class CommunityTest extends TestSupport {

    @Before
    public void loggedIn() throws Exception {
        login(PHONE, PASSWORD);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles after setup so the screen's first load has been applied before the caller inspects
        // it.
        idle();
        return activity;
    }

    private static Intent topic(String id) {
        // Only the topic id varies between tests; the name, state and istop extras are fixed.
        return new Intent().putExtra("id", id).putExtra("name", "育儿心得").putExtra("state", true).putExtra("istop", "0");
    }

    private static View row(ListView list, int position) {
        // Lays the list out at 800 by 8000 pixels so it creates child views for its rows.
        // getChildAt counts from the first visible row, so the position is shifted: with row 3
        // first visible, position 5 is child 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 8000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end as a user does: the last row shows, then the list comes to rest. */
    private static void scrollToEnd(ListView list) {
        row(list, 0);
        // The list keeps its listener in the private mOnScrollListener field; reading it lets the
        // test replay a scroll without a real fling.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Reports first visible 0 and a visible count equal to the total, meaning the last row is
        // on screen.
        listener.onScroll(list, 0, list.getCount(), list.getCount());
        // Then reports the list at rest; together the two calls are what a user's scroll to the
        // end produces.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    @Test
    public void hotTopicMovesToMyTopics() throws Exception {
        TopicTypeActivity activity = open(TopicTypeActivity.class, null);
        ListView mine = activity.findViewById(R.id.listview_mytopic_activity_toptype);
        ListView hot = activity.findViewById(R.id.listview_hottopic_activity_toptype);
        assertEquals(2, mine.getAdapter().getCount());
        assertEquals("亲子游戏", text(row(hot, 0), R.id.item_topictype_name));

        // Adding moves the topic between both lists at once and stores it in mytopics. Removing it
        // below undoes all three changes.
        row(hot, 0).findViewById(R.id.item_topictype_control).performClick();
        idle();
        assertEquals(0, hot.getAdapter().getCount());
        assertEquals("移除", text(row(mine, 2), R.id.item_topictype_control));
        assertEquals(3, backend.state.findAll("mytopics", "USERID", "501").length());

        row(mine, 2).findViewById(R.id.item_topictype_control).performClick();
        idle();
        assertEquals("添加", text(row(hot, 0), R.id.item_topictype_control));
        assertEquals(2, backend.state.findAll("mytopics", "USERID", "501").length());
    }

    @Test
    public void topicPostsComePageByPageAlsoAfterReloadOrAFailedPage() {
        TopicListActivity activity = open(TopicListActivity.class, topic("701"));
        ListView list = activity.findViewById(R.id.list_topiccontent);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("孩子爱问为什么", text(row(list, 0), R.id.item_topiclist_content));
        // Rows of this list carry no delete button; MyTopicActivity's own-post rows do.
        assertNull(row(list, 0).findViewById(R.id.item_topiclist_del));

        activity.findViewById(R.id.title_right).performClick();
        // Coming back from the new-post screen with RESULT_OK makes the list reload, and paging
        // must still work after that reload.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
        String service = "com.telnorix.parent.topic.QueryTopicContentListService";
        // Keeps the real handler from the backend's private ops map so it can be restored after
        // the failing page.
        Backend.Op real = ReflectionHelpers.<Map<String, Backend.Op>>getField(backend, "ops").get(service);
        // A null reply stands for a failed page. The list must stay at five rows without moving
        // its page on, so the retry below still fetches the second page, and its one post makes
        // six.
        backend.op(service, args -> null);
        scrollToEnd(list);
        assertEquals(5, list.getAdapter().getCount());
        backend.op(service, real);
        scrollToEnd(list);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("睡前讲故事很有用", ((TopicContent) list.getAdapter().getItem(5)).getContent());
        scrollToEnd(list);
        // A third scroll finds nothing more and must show the last-page toast rather than request
        // again.
        assertEquals("已经到最后一页了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void classPostWithPictureIsPublishedAndListed() throws Exception {
        TopicListActivity list = open(TopicListActivity.class, null);
        // Opened without topic extras, the list shows the class posts, with a pinned notice as the
        // first child of list_topictop.
        assertEquals("本周五下午举行亲子运动会，请家长准时参加。", text(((ViewGroup) list.findViewById(R.id.list_topictop)).getChildAt(0), R.id.top_title));
        list.findViewById(R.id.title_right).performClick();
        Intent publish = shadowOf(list).getNextStartedActivity();
        NewTopicActivity activity = open(NewTopicActivity.class, publish);

        activity.findViewById(R.id.title_right).performClick();
        idle();
        // Publishing with neither text nor picture is refused with a toast.
        assertEquals("请输入内容或发布图片", ShadowToast.getTextOfLatestToast());

        // Writes a real 40x30 PNG to the cache dir so the screen has an actual file behind the Uri
        // it is given.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Calls onActivityResult with PHOTOZOOM directly, as if a picker had returned this file.
        activity.onActivityResult(NewTopicActivity.PHOTOZOOM, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        ViewGroup sync = activity.findViewById(R.id.list_topictype);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_topictype_layout).getVisibility());
        // Once a picture is chosen the list_topictype row becomes visible. Measuring and laying it
        // out creates its items, and clicking the first one is what makes the post also appear
        // under topic 701, as checked at the end.
        sync.measure(0, 0);
        sync.layout(0, 0, 800, 100);
        sync.getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.et_newtopic_content)).setText("运动会照片");
        activity.findViewById(R.id.title_right).performClick();
        idle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Hands the publish screen's own result code back, so the list reloads and shows the new
        // post first.
        shadowOf(list).receiveResult(publish, shadowOf(activity).getResultCode(), null);
        idle();
        ListView posts = list.findViewById(R.id.list_topiccontent);
        TopicContent post = (TopicContent) posts.getAdapter().getItem(0);
        assertEquals("运动会照片", post.getContent());
        assertEquals("明爸", post.getPublisherName());
        String url = post.getPic().get(0);
        // The uploaded picture must get a URL on the backend host with generated hex-and-dash ids.
        // The URL doubles as the failure message, and the fetch below proves bytes were stored
        // behind it.
        assertTrue(url, url.matches("http://admin\\.example/SAFE_CIRCLECONTENT/[-0-9a-f]+/imgpath/[-0-9a-f]+\\.jpg"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        // Queries topic 701's posts straight from the backend, bypassing the screens, to confirm
        // the synced copy exists.
        JSONArray synced = backend.call("com.telnorix.parent.topic.QueryTopicContentListService",
                new JSONArray().put("701").put(1).put("").put("501").put(5));
        assertEquals("运动会照片", synced.getJSONObject(0).getString("PUBCONTENT"));
    }

    @Test
    public void commentAndLikeGoBackToTheList() throws Exception {
        TopicListActivity list = open(TopicListActivity.class, null);
        ListView posts = list.findViewById(R.id.list_topiccontent);
        posts.performItemClick(row(posts, 0), 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        // The first class post is 803, and clicking it opens its detail with that id.
        assertEquals("803", detail.getStringExtra("id"));
        ClassRingDetailActivity activity = open(ClassRingDetailActivity.class, detail);

        ((EditText) activity.findViewById(R.id.et_classring_replyComment)).setText("谢谢老师");
        activity.findViewById(R.id.bt_sendComment).performClick();
        // Sending updates the comment count and list in place on the detail screen.
        idle();
        assertEquals("1", text(activity.findViewById(android.R.id.content), R.id.community_detail_comment));
        ListView comments = activity.findViewById(R.id.listview_community_detail_comment);
        assertEquals("谢谢老师", text(row(comments, 0), R.id.item_comment_content));
        activity.findViewById(R.id.community_detail_like).performClick();
        idle();
        assertEquals(1, backend.state.findAll("likes", "TCCID", "803").length());

        activity.findViewById(R.id.title_back).performClick();
        // The back button sets a result with the new comment and like counts. Passing that result
        // to the list must update row 0's counts and switch its like icon on.
        shadowOf(list).receiveResult(detail, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        View row = row(posts, 0);
        assertEquals("1", text(row, R.id.item_topiclist_comment));
        assertEquals("1", text(row, R.id.item_topiclist_like));
        assertEquals(R.drawable.ico_praise_on,
                shadowOf(row.findViewById(R.id.item_topiclist_icon_like).getBackground()).getCreatedFromResId());
    }

    @Test
    public void commentsPageOnAfterAReloadAndAFailedLoadIsReported() throws Exception {
        // Seeds ten comments so the first page is full. With the one sent below there are eleven,
        // and only a scroll to the bottom brings in the last.
        for (int i = 0; i < 10; i++) {
            backend.call("com.telnorix.parent.classcircle.AddClassCircleCommentService",
                    new JSONArray().put("803").put("502").put("").put("").put("第" + i + "条"));
        }
        Intent detail = new Intent().putExtra("id", "803").putExtra("type", 2).putExtra("state", true);
        ClassRingDetailActivity activity = open(ClassRingDetailActivity.class, detail);
        ((EditText) activity.findViewById(R.id.et_classring_replyComment)).setText("谢谢老师");
        activity.findViewById(R.id.bt_sendComment).performClick();
        idle();
        ListView comments = activity.findViewById(R.id.listview_community_detail_comment);
        assertEquals(10, comments.getAdapter().getCount());
        ScrollView scroll = activity.findViewById(R.id.community_scroll);
        // scrollTo clamps at the bottom. The move event is dispatched because reaching the end
        // only counts once a touch is handled, which is when the next page loads.
        scroll.scrollTo(0, 100000);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        idle();
        assertEquals(11, comments.getAdapter().getCount());

        // A null comment reply must make a freshly opened detail show the network-check toast.
        backend.op("com.telnorix.parent.classcircle.QueryCCircleCommentService", args -> null);
        open(ClassRingDetailActivity.class, detail);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailLeftWhileCommentsLoadDropsItsDialog() {
        // Only create() runs, so the loading dialog is up while the comment load is still pending.
        ActivityController<ClassRingDetailActivity> controller = Robolectric.buildActivity(ClassRingDetailActivity.class,
                new Intent().putExtra("id", "803").putExtra("state", true)).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying mid-load must dismiss the dialog; the later idle lets the pending load finish
        // against the destroyed screen.
        controller.destroy();
        assertFalse(loading.isShowing());
        idle();
    }

    @Test
    public void albumOpensAtTheTappedPicture() {
        Intent detail = new Intent().putExtra("id", "802").putExtra("type", 2).putExtra("title", "大一班").putExtra("state", true)
                .putExtra("pic", new String[] {"http://admin.example/a.jpg", "http://admin.example/b.jpg", "http://admin.example/c.jpg"});
        ClassRingDetailActivity activity = open(ClassRingDetailActivity.class, detail);
        // Tapping the second of three pictures passes that index on to the album.
        activity.findViewById(R.id.community_detail_image_2).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        MyAlbumActivity albumActivity = open(MyAlbumActivity.class, album);
        ViewPager pager = albumActivity.findViewById(R.id.contentPager);
        // The pager index is zero-based while the page mark is one-based, so index 1 shows "2" of
        // "/3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", text(albumActivity.findViewById(android.R.id.content), R.id.album_pagemark));
        assertEquals("/3", text(albumActivity.findViewById(android.R.id.content), R.id.album_total));
        pager.setCurrentItem(2);
        assertEquals("3", text(albumActivity.findViewById(android.R.id.content), R.id.album_pagemark));
    }

    @Test
    public void myPostIsDeletedAfterConfirm() throws Exception {
        MyTopicActivity activity = open(MyTopicActivity.class, null);
        // The tab fragments come from the private fragments field. Tab 1 holds the deletable
        // posts, and deleting one there must also shrink tab 0's list to a single row.
        List<Fragment> pages = ReflectionHelpers.getField(activity, "fragments");
        ListView mine = pages.get(1).getView().findViewById(R.id.list_topiccontent);
        assertEquals(3, mine.getAdapter().getCount());
        String id = ((TopicContent) mine.getAdapter().getItem(0)).getId();

        row(mine, 0).findViewById(R.id.item_topiclist_del).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, mine.getAdapter().getCount());
        // find returns null once the post's row has left the backend's posts table.
        assertNull(backend.state.find("posts", "TCCID", id));
        assertEquals(1, ((ListView) pages.get(0).getView().findViewById(R.id.list_topiccontent)).getAdapter().getCount());
    }

    @Test
    public void myPostTabsKeepTheirListsWhenRecreated() {
        ActivityController<MyTopicActivity> controller = Robolectric.buildActivity(MyTopicActivity.class).setup();
        idle();
        // recreate() tears the activity down and rebuilds it as a configuration change would. The
        // pager's fragments come back through the fragment manager under FragmentPagerAdapter's
        // tag, android:switcher:pagerId:position, so they are looked up by that tag.
        controller.recreate();
        idle();
        // Expected rows per tab: 1 for tab 0 and 3 for tab 1, the same as on a fresh screen.
        int[] rows = {1, 3};
        for (int i = 0; i < rows.length; i++) {
            Fragment page = controller.get().getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.actvity_attend_pager + ":" + i);
            assertEquals(rows[i], ((ListView) page.getView().findViewById(R.id.list_topiccontent)).getAdapter().getCount());
        }
    }
}
