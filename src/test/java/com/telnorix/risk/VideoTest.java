/*
 * Drives the video screens and checks what they show and how their player ends up. The list is
 * built from the backend's videos and opens a detail screen. The detail screen plays, goes full
 * screen and backs out. PlayVideoActivity plays its path unless a purchase is needed. Each player
 * test first registers media info for the video URL with ShadowMediaPlayer so the shadow player
 * can prepare it. The player is then read from the activity's private videoPlayer field and
 * inspected through its shadow.
 */
package com.telnorix.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.PlayVideoActivity;
import com.telnorix.risk.activity.VideoGameDetailActivity;
import com.telnorix.risk.activity.VideoGameListActivity;
import com.telnorix.risk.widget.videoplay.VideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class VideoTest extends TestSupport {

    /**
     * The detail screen gets only the path /video/702.mp4 in its intent, yet its player must end
     * up with this full URL as its data source.
     */
    private static final String VIDEO = "http://media-host.example/video/702.mp4";

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static MediaPlayer player(Activity activity) {
        // getField fails if the activity has no field named videoPlayer, so renaming that field
        // breaks these tests.
        VideoPlayer videoPlayer = ReflectionHelpers.getField(activity, "videoPlayer");
        return videoPlayer.mediaPlayer;
    }

    @Test
    public void listShowsTheVideosTwoToARowAndAPictureOpensTheDetail() throws Exception {
        VideoGameListActivity list = Robolectric.buildActivity(VideoGameListActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.ll_video_list);
        // Rows appear only after the backend reply is handled, so this waits for the first row.
        // The exact count is checked afterwards, which means all rows must be added in one pass.
        waitFor(() -> rows.getChildCount() > 0);
        // Three videos at two to a row give two rows. The second row's right half is hidden rather
        // than left empty.
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("小手拍拍", text(first, R.id.tv_video_item_title_left));
        assertEquals("过马路要小心", text(first, R.id.tv_video_item_title_right));
        assertEquals("洗手歌", text(rows.getChildAt(1), R.id.tv_video_item_title_left));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_video_item_right).getVisibility());

        // The right-hand picture of the first row belongs to the second video. Its detail intent
        // carries the relative path, title, content and publication date.
        first.findViewById(R.id.tv_video_item_right).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("/video/702.mp4", detail.getStringExtra("path"));
        assertEquals("过马路要小心", detail.getStringExtra("title"));
        assertEquals("红灯停，绿灯行，安全过马路", detail.getStringExtra("content"));
        assertEquals("2024-03-05", detail.getStringExtra("pubdate"));
    }

    @Test
    public void detailPlaysItsVideoGoesFullScreenAndBackStopsIt() {
        // The media info gives 60000 ms of length and 0 ms to prepare, so preparation finishes
        // within the idle that follows the setup.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent().putExtra("path", "/video/702.mp4").putExtra("title", "过马路要小心")
                .putExtra("content", "红灯停").putExtra("pubdate", "2024-03-05");
        VideoGameDetailActivity detail = Robolectric.buildActivity(VideoGameDetailActivity.class, intent).setup().get();
        // Runs the posted prepare and start, after which the player should be playing.
        idle();
        View root = detail.getWindow().getDecorView();
        assertEquals("过马路要小心", text(root, R.id.tv_game_name_d));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_videodetail).getVisibility());
        MediaPlayer player = player(detail);
        assertEquals(DataSource.toDataSource(VIDEO), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // Full screen turns the screen to landscape and hides the common header.
        detail.findViewById(R.id.btnFull_vd).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_common_head).getVisibility());
        // The first back press only leaves full screen, restoring portrait and the header, and
        // keeps the activity open.
        detail.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_common_head).getVisibility());
        assertFalse(detail.isFinishing());

        // The second back press releases the player, which the shadow reports as State.END, and
        // finishes the screen.
        detail.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void pageVideoPlaysItsPathUnlessItMustBeBought() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The detailurl extra is loaded into the screen's WebView, while path feeds the player.
        Intent intent = new Intent().putExtra("path", VIDEO).putExtra("detailurl", "http://app.example/phone/video.action?id=702");
        // Each activity gets its own copy of the intent, so the "buy" extra set here does not leak
        // into the next one.
        PlayVideoActivity free = Robolectric.buildActivity(PlayVideoActivity.class, new Intent(intent).putExtra("buy", "0")).setup().get();
        idle();
        assertTrue(player(free).isPlaying());
        assertEquals("http://app.example/phone/video.action?id=702",
                shadowOf((WebView) free.findViewById(R.id.webView_video)).getLastLoadedUrl());
        assertEquals(View.GONE, free.findViewById(R.id.BuyLinearLayout).getVisibility());

        // With buy "1" the buy panel shows, the video surface is hidden, and the player stays IDLE
        // with no source set.
        PlayVideoActivity paid = Robolectric.buildActivity(PlayVideoActivity.class, new Intent(intent).putExtra("buy", "1")).setup().get();
        idle();
        assertEquals(View.VISIBLE, paid.findViewById(R.id.BuyLinearLayout).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.surfaceViewLinearLayout).getVisibility());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player(paid)).getState());
        assertFalse(player(paid).isPlaying());
    }
}
