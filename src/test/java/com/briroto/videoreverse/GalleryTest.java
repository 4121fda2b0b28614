/*
 * Robolectric tests of the saved-videos gallery and the player it opens. openGallery makes two
 * clips, a thumbnail for the first only, and a data.db naming both, then launches the app and
 * opens the gallery. The tests tap rows in play, share or remove mode. They then check the screen
 * that follows, the intent sent, and which files, list entries and data.db text remain.
 */
package com.briroto.videoreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.briroto.videoreverse.Fragment.GalleryFragment;
import com.briroto.videoreverse.Fragment.MainFragment;
import com.briroto.videoreverse.Fragment.PlayerFragment;
import com.briroto.videoreverse.Utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Paths of the two clips, compared against what the screens act on.
     */
    String m_strFirst;
    String m_strSecond;

    /** Two saved videos, the second without its thumbnail file, and the gallery open over them. */
    MainActivity openGallery() throws Exception {
        TestApp.start();
        m_strFirst = TestApp.makeVideo("first.mp4", "red");
        m_strSecond = TestApp.makeVideo("second.mp4", "green", "blue");
        // Only the first gets a thumbnail, so the second row must fall back to the default image.
        MainActivity.VideoThumb(m_strFirst, TestApp.WORK + "/thumb_first.jpg");
        try (FileWriter out = new FileWriter(TestApp.WORK + "/data.db")) {
            // Entries are joined by '#', each as file&date&length&thumb, and the file ends in four
            // newlines, as in ReverseTest's round trip.
            out.write(m_strFirst + "&01/02/2026 10:00:00&00:01&" + TestApp.WORK + "/thumb_first.jpg#"
                    + m_strSecond + "&01/03/2026 11:00:00&00:02&" + TestApp.WORK + "/thumb_second.jpg\n\n\n\n");
        }
        // Launched after data.db is written, so the app starts with these entries.
        MainActivity activity = TestApp.launch();
        TestApp.view(activity, R.id.btn_gallery).performClick();
        TestApp.idle();
        return activity;
    }

    static void tap(MainActivity activity, int position) {
        ListView list = (ListView) TestApp.view(activity, R.id.listVieo);
        // The row's own view is passed, as a real tap would do.
        list.performItemClick(list.getChildAt(position), position, 0);
        TestApp.idle();
    }

    @Test
    public void listShowsEachVideoAndPlaysTheTappedOne() throws Exception {
        MainActivity activity = openGallery();
        ListView list = (ListView) TestApp.view(activity, R.id.listVieo);
        assertEquals(2, list.getChildCount());
        assertEquals("01/03/2026 11:00:00", ((TextView) list.getChildAt(1).findViewById(R.id.txtDate)).getText().toString());
        assertEquals("00:02", ((TextView) list.getChildAt(1).findViewById(R.id.txtLength)).getText().toString());
        ImageView thumb = list.getChildAt(1).findViewById(R.id.imgThumb);
        assertEquals(R.drawable.thumb_default, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        tap(activity, 1);
        assertTrue(TestApp.current(activity) instanceof PlayerFragment);
        // The player gets the tapped entry's path.
        assertEquals(m_strSecond, shadowOf((VideoView) TestApp.view(activity, R.id.videoView)).getVideoPath());
        TestApp.view(activity, R.id.btn_play).performClick();
        // One click shows the play image and a second the pause image, so the button toggles.
        assertEquals(R.drawable.btn_video_play, shadowOf(TestApp.view(activity, R.id.btn_play).getBackground()).getCreatedFromResId());
        TestApp.view(activity, R.id.btn_play).performClick();
        assertEquals(R.drawable.btn_video_pause, shadowOf(TestApp.view(activity, R.id.btn_play).getBackground()).getCreatedFromResId());

        TestApp.view(activity, R.id.btn_back).performClick();
        TestApp.idle();
        assertTrue(TestApp.current(activity) instanceof GalleryFragment);
    }

    @Test
    public void playerKeepsOneRefreshThreadUntilItsScreenIsGone() throws Exception {
        MainActivity activity = openGallery();
        // Threads tied to PlayerFragment before the player opens, kept as a baseline.
        long before = TestApp.threadsOf(PlayerFragment.class);
        tap(activity, 1);
        VideoView video = (VideoView) TestApp.view(activity, R.id.videoView);
        TestApp.prepare(video);
        // Prepared again, as when the app comes back from the background.
        TestApp.prepare(video);
        Thread.sleep(200);
        // Preparing twice must still leave exactly one extra thread.
        assertEquals(before + 1, TestApp.threadsOf(PlayerFragment.class));

        // Taking the activity through pause, stop and destroy must end that thread.
        TestApp.controller.pause().stop().destroy();
        TestApp.waitFor(() -> TestApp.threadsOf(PlayerFragment.class) == before);
    }

    @Test
    public void shareModeSendsTheTappedVideo() throws Exception {
        MainActivity activity = openGallery();
        // The word next to the share button is its parent's second child.
        TextView word = (TextView) ((ViewGroup) TestApp.view(activity, R.id.btn_share).getParent()).getChildAt(1);
        assertEquals("Share", word.getText().toString());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        // A drag with equal ends is a tap at the word's centre, sent through the root view so the
        // touch reaches whatever is under that point.
        TestApp.drag(word.getRootView(), x, y, x, y);
        TestApp.idle();
        assertEquals("Saved videos: Share", ((TextView) TestApp.view(activity, R.id.txt_title)).getText().toString());

        tap(activity, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The tapped second video is sent as a file Uri inside a chooser.
        assertEquals(Uri.fromFile(new File(m_strSecond)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Video Reverse", send.getStringExtra(Intent.EXTRA_SUBJECT));

        TestApp.view(activity, R.id.btn_back).performClick();
        TestApp.idle();
        // Back from the gallery returns to the main screen.
        assertTrue(TestApp.current(activity) instanceof MainFragment);
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnYes() throws Exception {
        MainActivity activity = openGallery();
        // Puts the list into remove mode, where a tap asks before deleting.
        TestApp.view(activity, R.id.btn_remove).performClick();

        tap(activity, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No leaves the list and the file as they were.
        assertEquals(2, Utils.m_videos.size());
        assertTrue(new File(m_strFirst).exists());

        tap(activity, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(1, Utils.m_videos.size());
        assertEquals(m_strSecond, Utils.m_videos.get(0).strFile);
        // Yes removes the entry, its video and thumbnail files, and its text in data.db, and the
        // list then shows one row.
        assertFalse(new File(m_strFirst).exists());
        assertFalse(new File(TestApp.WORK, "thumb_first.jpg").exists());
        assertTrue(new File(m_strSecond).exists());
        String db = new String(Files.readAllBytes(new File(TestApp.WORK, "data.db").toPath()));
        assertFalse(db.contains(m_strFirst));
        assertTrue(db.contains(m_strSecond));
        assertEquals(1, ((ListView) TestApp.view(activity, R.id.listVieo)).getChildCount());
    }
}
