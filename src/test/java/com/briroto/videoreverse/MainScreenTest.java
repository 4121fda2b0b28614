/*
 * Robolectric tests of the main screen's buttons: picking a video (accepted and cancelled),
 * opening the gallery, and rating. Pick results are delivered with receiveResult on the activity,
 * because MainFragment starts the pick from the activity and gets the result back through
 * MainActivity.
 */
package com.briroto.videoreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.briroto.videoreverse.Fragment.GalleryFragment;
import com.briroto.videoreverse.Fragment.MainFragment;
import com.briroto.videoreverse.Fragment.TrimFragment;
import com.briroto.videoreverse.Utils.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void choosingAVideoOpensTheTrimScreen() throws Exception {
        MainActivity activity = TestApp.start();
        String video = TestApp.makeVideo("picked.mp4", "red", "green");

        TestApp.view(activity, R.id.btn_video).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A file: Uri, so MainFragment.getPath returns its path without a MediaStore query.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(video))));
        TestApp.idle();

        assertTrue(TestApp.current(activity) instanceof TrimFragment);
        // The picked file's path becomes the video to edit.
        assertEquals(video, Utils.m_strVideo);
    }

    @Test
    public void aCancelledPickStaysOnTheMainScreen() {
        MainActivity activity = TestApp.start();
        // Cleared so the last assertion shows the cancel set nothing.
        Utils.m_strVideo = "";

        TestApp.view(activity, R.id.btn_video).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Null data is enough, since a cancelled result returns before reading it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        TestApp.idle();

        assertTrue(TestApp.current(activity) instanceof MainFragment);
        assertEquals("", Utils.m_strVideo);
    }

    @Test
    public void savedVideosOpensTheGallery() {
        MainActivity activity = TestApp.start();

        TestApp.view(activity, R.id.btn_gallery).performClick();
        TestApp.idle();

        assertTrue(TestApp.current(activity) instanceof GalleryFragment);
    }

    @Test
    public void rateOpensTheStoreAndTheWebWhenNoStoreAnswers() {
        MainActivity activity = TestApp.start();

        TestApp.view(activity, R.id.btn_rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first click asks the store app.
        assertEquals("market://details?id=com.briroto.videoreverse", store.getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.briroto.videoreverse";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the web page only, and checkActivities makes an unresolved
        // intent fail. So the market link now finds no handler, and the web page is expected
        // instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);

        TestApp.view(activity, R.id.btn_rate).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
