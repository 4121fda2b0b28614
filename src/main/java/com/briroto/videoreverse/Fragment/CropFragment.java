/*
 * Lets the user pick a crop rectangle on a still frame of the current video, asks the main
 * activity to run a crop command, and moves on to the resize step when the result comes back.
 * setupFragment registers this fragment as the processing callback, then fills the crop view from
 * the frame file if Utils.prepareFrame succeeds, or shows an error if it does not. MakeCommand
 * sets m_bProcessing and starts the job. FFMpegCompleted clears the flag and advances only on
 * success. While the flag is set, every button and both navigation methods return early.
 */
package com.briroto.videoreverse.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briroto.videoreverse.Crop.CropImageView;
import com.briroto.videoreverse.MainActivity;
import com.briroto.videoreverse.R;
import com.briroto.videoreverse.Utils.ComType;
import com.briroto.videoreverse.Utils.FFMpegCallback;
import com.briroto.videoreverse.Utils.Utils;

import java.io.File;

public class CropFragment extends BaseFragment implements FFMpegCallback {

    /**
     * Crop widget that holds the frame bitmap; MakeCommand reads the chosen rectangle from it.
     */
    CropImageView m_cropView;
    /**
     * True from MakeCommand until FFMpegCompleted; guards against a second command or navigation
     * while a job runs.
     */
    boolean m_bProcessing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_crop, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent) {
        m_bProcessing = false;
        // Completion of ProcessVideo is reported through this registration, so it must happen
        // before MakeCommand can be triggered.
        MainActivity.m_instance.setCallback(this);
        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bProcessing) return;
                backTo();
            }
        });
        ImageView btnNext = (ImageView)parent.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bProcessing) return;
                nextTo();
            }
        });
        FrameLayout btnDone = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bProcessing) return;
                MakeCommand();
            }
        });

        m_cropView = (CropImageView)parent.findViewById(R.id.CropWindow);

        boolean bPrepared = Utils.prepareFrame(Utils.m_strVideo);
        // initFragment runs only when a frame was produced, because it decodes the file at
        // Utils.m_strFrame.
        if (bPrepared == true)  {
            initFragment();
        } else {
            MainActivity.m_instance.ShowErrorMessage();
        }
    }

    void initFragment()     {
        CropImageView.CropParam param = new CropImageView.CropParam();
        Bitmap bitmap = BitmapFactory.decodeFile(Utils.m_strFrame);
        m_cropView.initialize(bitmap, param);
    }

    public void MakeCommand() {
        MainActivity.m_instance.ShowProgress();
        Rect rect = m_cropView.getCropRect();

        m_bProcessing = true;
        MainActivity.m_instance.ShowProgress();

        String strTempName = Utils.getTempVideoName();
        File file = new File(strTempName);
        // Removes any earlier output at the temp path before the command writes there.
        if (file.exists()) file.delete();

        // source, target, crop width, crop height, crop x, crop y
        String[] strParam = { Utils.m_strVideo, Utils.getTempVideoName(),
                String.format("%d", rect.width()),
                String.format("%d", rect.height()),
                String.format("%d", rect.left),
                String.format("%d", rect.top) };

        // The result comes back asynchronously in FFMpegCompleted. For a crop rect with left 10,
        // top 20, right 330 and bottom 260, the parameters are "320", "240", "10", "20".
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_CROP, strParam);
    }

    @Override
    public void FFMpegCompleted(String strReturnID, String error) {
        // Cleared first because nextTo returns early while the flag is still set.
        m_bProcessing = false;
        MainActivity.m_instance.HideProgress();
        // Only advances when the crop succeeded and the temp output was saved; on failure the
        // progress is hidden and the user stays on this screen.
        if (error.equals("OK") && Utils.saveTempVideo(false))   {
            nextTo();
        }
    }

    void nextTo() {
        if (m_bProcessing) return;
        ResizeFragment fragment = new ResizeFragment();
        MainActivity.m_instance.replaceFragment(fragment, 1, false);
    }

    void backTo() {
        if (m_bProcessing) return;
        TrimFragment fragment = new TrimFragment();
        MainActivity.m_instance.replaceFragment(fragment, 2, false);
    }

    /**
     * Replaces the base behaviour of exiting the app with a return to the trim step.
     */
    public void onBackPressed() {
        backTo();
    }
}
