/*
 * Robolectric tests of the reverse screen and the helpers it uses. Two tests run the job from a
 * generated clip and check the saved file, the gallery entry and the working frames left in
 * TestApp.WORK. Another checks that the preview watcher thread ends on back. Two direct checks
 * cover RenameFrames' reversed numbering and the data.db text format.
 */
package com.briroto.videoreverse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.VideoView;

import com.briroto.videoreverse.Fragment.GalleryFragment;
import com.briroto.videoreverse.Fragment.ResizeFragment;
import com.briroto.videoreverse.Fragment.ReverseFragment;
import com.briroto.videoreverse.Utils.ContentInfo;
import com.briroto.videoreverse.Utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReverseTest {

    @Test
    public void reversedRangeIsSavedAtTheChosenSizeWithSound() throws Exception {
        MainActivity activity = TestApp.start();
        Utils.m_strVideo = TestApp.makeVideo("source.mp4", "red", "green", "blue", "white");
        TestApp.open(activity, new ResizeFragment());
        EditText width = (EditText) TestApp.view(activity, R.id.txtWidth);
        // An odd width; the saved file below must come out 160×120.
        width.setText("161");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // btn_next moves on to the reverse screen, whose preview is prepared next.
        TestApp.view(activity, R.id.btn_next).performClick();
        TestApp.idle();
        TestApp.prepare((VideoView) TestApp.view(activity, R.id.videoView));

        // 0.3 to 0.85 of 4 s: from 00:01, 00:02 long, which is the green and blue seconds.
        TestApp.slide(TestApp.view(activity, R.id.rangeSeekBar), 0, 0.3f);
        TestApp.slide(TestApp.view(activity, R.id.rangeSeekBar), 1, 0.85f);
        TestApp.view(activity, R.id.lay_bottom).performClick();
        TestApp.waitFor(() -> TestApp.current(activity) instanceof GalleryFragment);

        assertEquals(1, Utils.m_videos.size());
        ContentInfo saved = Utils.m_videos.get(0);
        int[] first = TestApp.firstColour(saved.strFile);
        // Reversed, the clip starts with the blue second, the end of the kept range.
        assertTrue(first[2] > 100 && first[0] < 60 && first[1] < 60);
        assertEquals(160, TestApp.probe(saved.strFile, "stream=width"), 0);
        assertEquals(120, TestApp.probe(saved.strFile, "stream=height"), 0);
        double duration = TestApp.probe(saved.strFile, "format=duration");
        assertEquals(2.0, duration, 0.2);
        assertTrue(TestApp.hasAudio(saved.strFile));
        // The stored length is the probed duration in the app's own time format.
        assertEquals(Utils.getFormattedTime((long) (duration * 1000)), saved.strDuration);
        assertTrue(new File(saved.strThumb).exists());
        // No output or reverse frames are left behind.
        assertEquals(0, TestApp.WORK.list((dir, name) -> name.startsWith("output") || name.startsWith("reverse")).length);

        TestApp.launch();
        // A fresh launch reads the entry back from data.db.
        assertEquals(saved.strFile, Utils.m_videos.get(0).strFile);
    }

    @Test
    public void aRunWhoseEncodeFailsStaysAndCanBeDoneAgain() throws Exception {
        MainActivity activity = TestApp.start();
        Utils.m_strVideo = TestApp.makeVideo("source.mp4", "red", "green");
        // Set directly, since the resize screen is skipped here.
        ReverseFragment.m_nWidth = 160;
        ReverseFragment.m_nHeight = 120;
        TestApp.open(activity, new ReverseFragment());
        TestApp.prepare((VideoView) TestApp.view(activity, R.id.videoView));

        // Without its sound track the encode step fails.
        new File(TestApp.WORK, "sound.mp3").delete();
        TestApp.view(activity, R.id.lay_bottom).performClick();
        // The run is over once the activity's dialog is hidden.
        TestApp.waitFor(() -> !activity.mlDialog.isShowing());
        assertTrue(TestApp.current(activity) instanceof ReverseFragment);
        assertEquals(0, Utils.m_videos.size());
        // A failed run saves nothing and leaves no reverse frames.
        assertEquals(0, TestApp.WORK.list((dir, name) -> name.startsWith("reverse")).length);

        // Puts the sound back from the app's assets so the second run can encode.
        Utils.copyAssetsToSdcard("sound.mp3", "sound.mp3");
        TestApp.view(activity, R.id.lay_bottom).performClick();
        TestApp.waitFor(() -> TestApp.current(activity) instanceof GalleryFragment);
        assertEquals(1, Utils.m_videos.size());
        // The second run keeps the whole 2 s source.
        assertEquals(2.0, TestApp.probe(Utils.m_videos.get(0).strFile, "format=duration"), 0.2);
    }

    @Test
    public void backKeyEndsThePreviewWatcher() throws Exception {
        MainActivity activity = TestApp.start();
        Utils.m_strVideo = TestApp.makeVideo("source.mp4", "red");
        long before = TestApp.threadsOf(ReverseFragment.class);
        TestApp.open(activity, new ReverseFragment());
        VideoView video = (VideoView) TestApp.view(activity, R.id.videoView);
        TestApp.prepare(video);
        TestApp.prepare(video);
        Thread.sleep(200);
        // Preparing twice still starts only one watcher thread.
        assertEquals(before + 1, TestApp.threadsOf(ReverseFragment.class));

        activity.onBackPressed();
        TestApp.idle();
        assertTrue(TestApp.current(activity) instanceof ResizeFragment);
        // Back returns to resize, and the watcher must then end.
        TestApp.waitFor(() -> TestApp.threadsOf(ReverseFragment.class) == before);
    }

    @Test
    public void renameFramesReversesTheirOrder() throws Exception {
        TestApp.start();
        // Frames output001 to output003 each hold one byte equal to their number.
        for (int i = 1; i <= 3; i++)
            Files.write(new File(TestApp.WORK, String.format("output%03d.jpg", i)).toPath(), new byte[] { (byte) i });

        new ReverseFragment().RenameFrames();

        // reverseNNN gets the byte of output(4 - NNN), so reverse001 holds output003's, and
        // afterwards no output files remain.
        for (int i = 1; i <= 3; i++)
            assertArrayEquals(new byte[] { (byte) (4 - i) },
                    Files.readAllBytes(new File(TestApp.WORK, String.format("reverse%03d.jpg", i)).toPath()));
        assertEquals(0, TestApp.WORK.list((dir, name) -> name.startsWith("output")).length);
    }

    @Test
    public void dataDbEntriesRoundTrip() throws Exception {
        TestApp.start();
        // Two entries, the second with hours in its length.
        String videos = "/a.mp4&01/02/2026 10:00:00&00:04&/thumb_a.jpg#/b.mp4&01/03/2026 11:00:00&01:02:05&/thumb_b.jpg";
        File db = new File(TestApp.WORK, "data.db");
        Files.write(db.toPath(), (videos + "\n\n\n\n").getBytes());

        Utils.initWorkspace();
        assertEquals(2, Utils.m_videos.size());
        assertEquals("/b.mp4", Utils.m_videos.get(1).strFile);
        assertEquals("01:02:05", Utils.m_videos.get(1).strDuration);
        assertEquals("/thumb_b.jpg", Utils.m_videos.get(1).strThumb);
        Utils.SaveInfos();

        // SaveInfos writes back exactly the text that was read, trailing newlines included.
        assertEquals(videos + "\n\n\n\n", new String(Files.readAllBytes(db.toPath())));
    }
}
