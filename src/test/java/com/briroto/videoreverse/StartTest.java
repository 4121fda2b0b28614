package com.briroto.videoreverse;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Fragment;
import android.os.Looper;

import com.briroto.videoreverse.Fragment.MainFragment;
import com.briroto.videoreverse.Utils.Utils;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsToTheMainScreen() throws Exception {
        new File(Utils.OUT_FOLDER_PATH).mkdirs();
        try (FileWriter out = new FileWriter(Utils.OUT_FOLDER_PATH + "/data.db")) {
            out.write("/sdcard/VideoReverse/a.mp4&01/02/2026 10:00:00&00:04&/sdcard/VideoReverse/thumb_a.jpg\n\n\n\n");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(fragment instanceof MainFragment);
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(1, Utils.m_videos.size());
        assertEquals("00:04", Utils.m_videos.get(0).strDuration);
        assertTrue(Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
