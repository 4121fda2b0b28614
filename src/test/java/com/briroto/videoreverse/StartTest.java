/*
 * Checks start-up from a saved library: one record is written to data.db in the working folder
 * before launch, then the main screen, hidden action bar, storage permission request and the
 * loaded Utils.m_videos entry are asserted.
 */
package com.briroto.videoreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.briroto.videoreverse.Fragment.MainFragment;
import com.briroto.videoreverse.Utils.Utils;

import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsToTheMainScreenWithTheSavedVideos() throws Exception {
        TestApp.WORK.mkdirs();
        try (FileWriter out = new FileWriter(TestApp.WORK + "/data.db")) {
            // Fields are '&'-separated: video path, date, duration, thumbnail path; the trailing
            // blank lines must yield no extra entry, since the size below must be 1.
            out.write("/sdcard/VideoReverse/a.mp4&01/02/2026 10:00:00&00:04&/sdcard/VideoReverse/thumb_a.jpg\n\n\n\n");
        }
        MainActivity activity = TestApp.launch();

        assertTrue(TestApp.current(activity) instanceof MainFragment);
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, Utils.m_videos.size());
        assertEquals("/sdcard/VideoReverse/a.mp4", Utils.m_videos.get(0).strFile);
        assertEquals("00:04", Utils.m_videos.get(0).strDuration);
    }
}
