/*
 * Plays one saved video chosen by its gallery index, with a play/pause button, a seek bar and
 * elapsed and total time labels. onCreate reads the index from the arguments. setupFragment wires
 * the views, looks up the file in Utils.m_videos, and calls prepareVideo and then playVideo. Once
 * the video is prepared, a background thread posts the position to the UI every 30 ms for as long
 * as m_running is true. backTo and onDestroyView clear the flag. Completion rewinds the video and
 * restores the play icon.
 */
package com.briroto.videoreverse.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.briroto.videoreverse.MainActivity;
import com.briroto.videoreverse.R;
import com.briroto.videoreverse.Utils.Utils;

public class PlayerFragment extends BaseFragment {

    VideoView m_video;
    Button m_btnPlay;
    SeekBar m_seekbar;
    TextView m_txtPlayTime;
    TextView m_txtTotalTime;

    /**
     * Index into Utils.m_videos; it stays 0 (the first video) when no arguments were given.
     */
    int m_nVideoIndex;
    /**
     * volatile because the main thread writes the flag and the refresh thread reads it in its loop
     * condition.
     */
    volatile boolean m_running = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_nVideoIndex = 0;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            m_nVideoIndex = bundle.getInt(Utils.m_keygalleryIndex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_player, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent) {
        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });

        m_video = (VideoView)parent.findViewById(R.id.videoView);
        m_btnPlay = (Button)parent.findViewById(R.id.btn_play);
        m_btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        m_txtPlayTime = (TextView)parent.findViewById(R.id.txt_playtime);
        m_txtTotalTime = (TextView)parent.findViewById(R.id.txt_totaltime);
        m_seekbar = (SeekBar)parent.findViewById(R.id.progress_play);
        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Seeks only for user drags; the refresh thread's setProgress calls arrive
                    // with fromUser false, so they do not seek.
                    m_video.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The index must be within Utils.m_videos, otherwise get throws IndexOutOfBoundsException.
        String strVideoNewName = Utils.m_videos.get(m_nVideoIndex).strFile;
        prepareVideo(strVideoNewName);
        // Nothing is playing yet, so the toggle takes the start branch and the button shows the
        // pause icon.
        playVideo();
    }

    void prepareVideo(String strFilePath) {
        // Rewinds a video that is already playing before a new path is set.
        if (m_video.isPlaying()) {
            m_video.seekTo(0);
        }

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // This flag keeps the refresh thread below alive; backTo and the view's destruction
                // clear it, so the thread outlives pausing and completion. A video prepared again
                // keeps the thread that is still running.
                boolean bRunning = m_running;
                m_running = true;
                int duration = m_video.getDuration();
                // Maximum and progress both use player milliseconds. For example, with a duration
                // of 12500 and a position of 6250, the bar is half full.
                m_seekbar.setMax(mp.getDuration());

                m_txtTotalTime.setText(Utils.getFormattedTime(duration));
                // refresh play time and seek bar until playback is stopped
                if (bRunning) return;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        do {
                            // The thread posts to the label's UI thread, since the views are
                            // changed only from there.
                            m_txtPlayTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    m_txtPlayTime.setText(Utils.getFormattedTime(m_video.getCurrentPosition()));
                                    m_seekbar.setProgress(m_video.getCurrentPosition());
                                }
                            });
                            try {
                                // A 30 ms pause gives about 33 updates per second.
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (m_running == true);
                    }
                }).start();
            }
        });

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo();
            }
        });

        m_video.setVideoPath(strFilePath);
        // onPrepared later overwrites this text with the prepared duration.
        m_txtTotalTime.setText(Utils.getFormattedTime(m_video.getDuration()));
    }

    /**
     * Toggles playback and swaps the button image to match the new state.
     */
    void playVideo()        {
        if (m_video.isPlaying()) {
            m_video.pause();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
        } else {
            m_video.start();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_pause);
        }
    }

    /**
     * The refresh thread keeps running, so after the rewind the label and bar return to the start.
     */
    void completeVideo() {
        m_video.seekTo(0);
        m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
    }

    void backTo() {
        // Stops the refresh thread before leaving, so it no longer posts updates to this view.
        m_running = false;
        if (m_video.isPlaying()) {
            m_video.pause();
        }
        GalleryFragment fragment = new GalleryFragment();
        MainActivity.m_instance.replaceFragment(fragment, 2, false);
    }

    /**
     * Replaces the base behaviour of exiting the app with a return to the gallery.
     */
    public void onBackPressed() {
        backTo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also stops the refresh thread when the view is destroyed by some path other than backTo.
        m_running = false;
    }
}
