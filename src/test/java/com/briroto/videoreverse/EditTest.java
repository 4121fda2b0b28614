/*
 * Robolectric tests of the editing screens (trim, crop and resize), the progress pie, and
 * CropImageView's touch handling on its own. Most tests start the app through TestApp and put a
 * generated clip in Utils.m_strVideo. They then open one fragment and drive its widgets. Finally
 * they check which fragment is current and probe the file it produced.
 */
package com.briroto.videoreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.VideoView;

import com.briroto.videoreverse.Crop.CropImageView;
import com.briroto.videoreverse.Fragment.CropFragment;
import com.briroto.videoreverse.Fragment.ResizeFragment;
import com.briroto.videoreverse.Fragment.ReverseFragment;
import com.briroto.videoreverse.Fragment.TrimFragment;
import com.briroto.videoreverse.ProgressBar.ACProgressPie;
import com.briroto.videoreverse.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Test
    public void trimKeepsTheChosenRangeAndOpensTheCropScreen() throws Exception {
        MainActivity activity = TestApp.start();
        String source = TestApp.makeVideo("source.mp4", "red", "green", "blue", "white");
        Utils.m_strVideo = source;
        TestApp.open(activity, new TrimFragment());
        TestApp.prepare((VideoView) TestApp.view(activity, R.id.videoView));

        // 0.3 to 0.85 of 4 s: from 00:01, 00:02 long, which is the green and blue seconds.
        TestApp.slide(TestApp.view(activity, R.id.rangeSeekBar), 0, 0.3f);
        TestApp.slide(TestApp.view(activity, R.id.rangeSeekBar), 1, 0.85f);
        TestApp.view(activity, R.id.lay_bottom).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ACProgressPie);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits for the crop screen before checking that the pie has been hidden.
        TestApp.waitFor(() -> TestApp.current(activity) instanceof CropFragment);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The trim writes a new file and points Utils.m_strVideo at it.
        assertNotEquals(source, Utils.m_strVideo);
        assertEquals(2.0, TestApp.probe(Utils.m_strVideo, "format=duration"), 0.2);
        int[] first = TestApp.firstColour(Utils.m_strVideo);
        // Read as red, green, blue: the first frame must come from the green second, where the
        // kept range starts.
        assertTrue(first[1] > 100 && first[0] < 60 && first[2] < 60);
    }

    @Test
    public void cropMakesAVideoOfTheCropRect() throws Exception {
        MainActivity activity = TestApp.start();
        Utils.m_strVideo = TestApp.makeVideo("source.mp4", "red");
        TestApp.open(activity, new CropFragment());

        CropImageView crop = (CropImageView) TestApp.view(activity, R.id.CropWindow);
        // Same fit scale and centring as CropImageView for a 160×120 frame, so right and bottom
        // are the frame's right-bottom corner in view pixels. The drag moves that corner by 41 and
        // 31 bitmap pixels, to (0,0,119,89).
        float scale = Math.min(crop.getWidth() / 160f, crop.getHeight() / 120f);
        float right = (crop.getWidth() + 160 * scale) / 2;
        float bottom = (crop.getHeight() + 120 * scale) / 2;
        TestApp.drag(crop, right, bottom, right - 41 * scale, bottom - 31 * scale);
        Rect rect = crop.getCropRect();
        assertEquals(new Rect(0, 0, 119, 89), rect);

        TestApp.view(activity, R.id.lay_bottom).performClick();
        TestApp.waitFor(() -> TestApp.current(activity) instanceof ResizeFragment);

        // Odd sizes are made even for H.264.
        assertEquals(118, TestApp.probe(Utils.m_strVideo, "stream=width"), 0);
        assertEquals(88, TestApp.probe(Utils.m_strVideo, "stream=height"), 0);
    }

    @Test
    public void cropFrameIsMovedAndResizedWithinTheImage() {
        MainActivity activity = TestApp.start();
        CropImageView crop = new CropImageView(activity, null);
        // A 400×300 view over a 200×150 bitmap gives scale 2 with no margin, so view coordinates
        // are twice the bitmap's.
        crop.layout(0, 0, 400, 300);
        crop.initialize(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888), new CropImageView.CropParam());
        assertEquals(new Rect(0, 0, 200, 150), crop.getCropRect());

        // The right-bottom corner, at twice the bitmap's scale.
        TestApp.drag(crop, 400, 300, 300, 200);
        assertEquals(new Rect(0, 0, 150, 100), crop.getCropRect());
        // Moved from inside, stopped at the image's edges.
        TestApp.drag(crop, 100, 100, 400, 400);
        assertEquals(new Rect(50, 50, 200, 150), crop.getCropRect());
        // The left-top corner dragged out of the image stops at its edge.
        TestApp.drag(crop, 100, 100, -50, -50);
        // The drag started at view (100,100), the left-top corner of (50,50,200,150), and its -75
        // bitmap pixels on each axis are clamped at 0.
        assertEquals(new Rect(0, 0, 200, 150), crop.getCropRect());
        // A touch outside the frame does nothing.
        TestApp.drag(crop, 380, 280, 300, 200);
        // (380,280) was 20 px from the right-bottom corner at (400,300), inside its 24 px square,
        // so that drag resized by -40 bitmap pixels.
        assertEquals(new Rect(0, 0, 160, 110), crop.getCropRect());
        // The frame now ends at view (320,220), so (390,290) is neither near a corner nor inside
        // it and the drag is refused.
        TestApp.drag(crop, 390, 290, 0, 0);
        assertEquals(new Rect(0, 0, 160, 110), crop.getCropRect());

        crop.initialize(null, new CropImageView.CropParam());
        assertTrue(crop.getCropRect().isEmpty());
    }

    @Test
    public void progressPieRisesWhileACommandRuns() throws Exception {
        MainActivity activity = TestApp.start();
        activity.ShowProgress();
        // Read after a second, when the pie should be partly filled.
        Thread.sleep(1000);
        TestApp.idle();

        ACProgressPie pie = (ACProgressPie) ShadowDialog.getLatestDialog();
        // The first child of the dialog's content is the pie view.
        View view = ((ViewGroup) pie.findViewById(android.R.id.content)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 100, 100);
        view.draw(canvas);
        // One oval for the ring, and the arc's sweep must lie strictly between empty and full.
        assertEquals(1, shadowOf(canvas).getOvalPaintHistoryCount());
        float sweep = shadowOf(canvas).getDrawnArc(0).sweepAngle;
        assertTrue(sweep > 0 && sweep < 360);

        activity.HideProgress();
        assertFalse(pie.isShowing());
    }

    @Test
    public void resizeKeepsTheRatioAndStaysOnAZeroSide() throws Exception {
        MainActivity activity = TestApp.start();
        Utils.m_strVideo = TestApp.makeVideo("source.mp4", "red");
        TestApp.open(activity, new ResizeFragment());
        EditText width = (EditText) TestApp.view(activity, R.id.txtWidth);
        EditText height = (EditText) TestApp.view(activity, R.id.txtHeight);
        // The fields start at the source's size.
        assertEquals("640", width.getText().toString());
        assertEquals("480", height.getText().toString());

        width.setText("320");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With the ratio kept, 320 × 480 / 640 = 240.
        assertEquals("240", height.getText().toString());
        ((CheckBox) TestApp.view(activity, R.id.checkBox)).setChecked(false);
        height.setText("100");
        height.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With the box unchecked, the width stays put when the height changes.
        assertEquals("320", width.getText().toString());

        width.setText("0");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.view(activity, R.id.btn_next).performClick();
        TestApp.idle();
        // A zero side keeps btn_next from leaving the resize screen.
        assertTrue(TestApp.current(activity) instanceof ResizeFragment);

        width.setText("200");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.view(activity, R.id.lay_bottom).performClick();
        TestApp.idle();
        assertTrue(TestApp.current(activity) instanceof ReverseFragment);
        // The chosen size reaches ReverseFragment through its static fields.
        assertEquals(200, ReverseFragment.m_nWidth);
        assertEquals(100, ReverseFragment.m_nHeight);
    }
}
