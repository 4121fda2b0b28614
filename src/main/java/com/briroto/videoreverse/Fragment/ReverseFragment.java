/*
 * Previews the chosen video, lets the user mark a start and end with a range seekbar, and builds a
 * reversed clip of that range. The preview loops inside the range: a polling thread pauses
 * playback and rewinds once the range end is passed. Done starts a two-step FFmpeg job through
 * MainActivity. The first step writes scaled frames of the range as output###.jpg. FFMpegCompleted
 * then renames them into reverse order and starts the second step, which joins the reverse###.jpg
 * frames with sound.mp3 into the temp video. m_bProcessing blocks navigation and seekbar changes
 * until the job ends. m_running lets the UI thread stop the polling loop.
 */
package com.briroto.videoreverse.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.briroto.videoreverse.MainActivity;
import com.briroto.videoreverse.R;
import com.briroto.videoreverse.Utils.ComType;
import com.briroto.videoreverse.Utils.FFMpegCallback;
import com.briroto.videoreverse.Utils.Utils;
import com.rana.rangeseekbar.OnRangeChangeListener;
import com.rana.rangeseekbar.RangeSeekbar;

import java.io.File;

public class ReverseFragment extends  BaseFragment implements OnRangeChangeListener, FFMpegCallback {
    RangeSeekbar        m_rangeSeekbar;
    VideoView           m_video;
    TextView            m_txtStartTime;
    TextView            m_txtEndTime;
    boolean             m_bProcessing;

    /**
     * Resolution of the seekbar: range positions run from 0 to MAX_SEEK and map to milliseconds as
     * m_nDuration*pos/MAX_SEEK.
     */
    int                 MAX_SEEK = 10000;
    /**
     * Read by the polling thread and written from the UI thread, hence volatile; clearing it ends
     * that thread's loop after its next sleep.
     */
    volatile boolean    m_running = false;
    long                m_nDuration = 0;

    /**
     * Output size written by ResizeFragment.MakeCommand before it opens this fragment; used in the
     * scale filter of the first FFmpeg step.
     */
    public static int   m_nWidth = 0;
    public static int   m_nHeight = 0;

    /**
     * Range ends in seekbar units, 0..MAX_SEEK, not milliseconds.
     */
    public long         m_nSeekStart = 0;
    public long         m_nSeekEnd = 0;
    int                 m_nStep = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate( R.layout.fragment_reverse, null );
        return  view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment( view );
    }

    //--- Init UI
    void setupFragment( View parent ) {
        m_nStep = 0;
        m_bProcessing = false;
        m_nSeekStart = 0;
        // The full range is selected until the seekbar reports a change.
        m_nSeekEnd = MAX_SEEK;

        MainActivity.m_instance.setCallback(this);

        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( m_bProcessing==false ) {
                    // Stops the polling thread before leaving so it does not keep touching this
                    // view.
                    m_running = false;
                    backTo();
                }
            }
        });

        FrameLayout btnDone = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( m_bProcessing==false ) {
                    // Pauses and rewinds the preview and stops polling before the job starts.
                    completeVideo();
                    m_running = false;
                    MakeCommand();
                }
            }
        });

        m_txtStartTime = (TextView)parent.findViewById(R.id.txt_start);
        m_txtEndTime = (TextView)parent.findViewById(R.id.txt_end);
        m_rangeSeekbar = (RangeSeekbar)parent.findViewById(R.id.rangeSeekBar);
        m_rangeSeekbar.setMaxValue( MAX_SEEK );
        m_rangeSeekbar.setOnRangeListener(this);

        m_video = (VideoView)parent.findViewById(R.id.videoView);
        // Places sound.mp3 from the app assets where MakeCommandReverse later passes it as the
        // audio input.
        Utils.copyAssetsToSdcard( "sound.mp3", "sound.mp3");
        prepareVideo();
    }

    /**
     * With m_nDuration 20000 ms, start 2500 and end 7500, the offset is 20000*2500/10000 = 5000 ms
     * and the length is 20000*5000/10000 = 10000 ms. The long duration keeps the products from
     * overflowing int. Parameters are video path, frame pattern, start, length and scale filter.
     */
    public void MakeCommand() {
        m_bProcessing = true;
        MainActivity.m_instance.ShowProgress();

        String[] strParam = new String[5];
        strParam[0] = Utils.m_strVideo;
        strParam[1] = Utils.OUT_FOLDER_PATH + "/output%03d.jpg";
        strParam[2] = Utils.getFormattedTime(m_nDuration*m_nSeekStart/MAX_SEEK);
        strParam[3] = Utils.getFormattedTime(m_nDuration*(m_nSeekEnd-m_nSeekStart)/MAX_SEEK);
        strParam[4] = String.format("scale=%d:%d", m_nWidth, m_nHeight);

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_REVERSE_OPEN, strParam);
    }

    /**
     * The old temp video is deleted first so the second step writes to a free path. It reads the
     * reverse###.jpg frames produced by RenameFrames.
     */
    public void MakeCommandReverse() {
        m_bProcessing = true;

        String strTempName = Utils.getTempVideoName();
        File pFile = new File( strTempName );
        if ( pFile.exists() ) pFile.delete();


        String[] strParam = new String[3];
        strParam[0] = Utils.OUT_FOLDER_PATH + "/reverse%03d.jpg";
        strParam[1] = Utils.getTempVideoName();
        strParam[2] = Utils.OUT_FOLDER_PATH + "/sound.mp3";

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_REVERSE_CLOSE, strParam);
    }

    @Override
    public void FFMpegCompleted(String strReturnID, String error) {
        // Set to 1 after the second command is queued; any completion seen once the step is 1, or a
        // failed step, ends processing and sets the step back to 0 for the next run.
        if ( m_nStep==0 && error.equals("OK") ) {
            // Renaming must finish before the second step is queued, because that step reads
            // reverse###.jpg.
            RenameFrames();
            MakeCommandReverse();
            m_nStep = 1;

        } else {
            m_nStep = 0;
            // Cleared before nextTo, which refuses to navigate while processing is set.
            m_bProcessing = false;
            // The renamed frames are deleted whether the job succeeded or failed.
            RemoveFrames();
            MainActivity.m_instance.HideProgress();

            if ( error.equals("OK") && Utils.saveTempVideo( true ) )
                nextTo();
        }
    }

    /**
     * First counts the consecutive output###.jpg files starting at 001, then renames them from
     * last to first. With three frames the count stops at 4 and nNewIndex starts at 3:
     * output001→reverse003, output002→reverse002, output003→reverse001. With no frames nothing is
     * renamed.
     */
    public void RenameFrames() {
        int nCount = 1;
        int nNewIndex;

        File pFile = new File( String.format("%s/output%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        while( pFile.exists() ) {
            nCount ++;
            pFile = new File( String.format("%s/output%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        }

        nNewIndex = nCount - 1;
        nCount = 1;
        pFile = new File( String.format("%s/output%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        File pNew = new File( String.format("%s/reverse%03d.jpg", Utils.OUT_FOLDER_PATH, nNewIndex));

        while( pFile.exists() ) {
            pFile.renameTo( pNew );
            nCount ++;
            nNewIndex--;

            pFile = new File( String.format("%s/output%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
            pNew = new File( String.format("%s/reverse%03d.jpg", Utils.OUT_FOLDER_PATH, nNewIndex));
        }
    }

    /**
     * Deletes reverse001.jpg upward and stops at the first missing number, so a gap leaves later
     * files in place.
     */
    void RemoveFrames() {
        int nCount = 1;

        File pFile = new File( String.format("%s/reverse%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        while( pFile.exists() ) {
            pFile.delete();
            nCount++;

            pFile = new File( String.format("%s/reverse%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        }
    }

    //--- Range interface
    @Override
    public void setRangeChangeListener(View rangeSeek, double fStart, double fEnd) {
        // Only one end is handled per call, and the start wins when both moved. With m_nDuration
        // 20000, moving the start to 2500 seeks to 5000 ms and updates the start label. Both
        // stored ends are updated afterwards either way. While processing, changes are ignored so
        // the range used by the job stays fixed.
        if ( m_bProcessing==false ) {
            int nStart = (int) fStart;
            int nEnd = (int) fEnd;

            if (m_nSeekStart != nStart) {
                m_video.seekTo((int) (m_nDuration * nStart / MAX_SEEK));

                String strTime = Utils.getFormattedTime((long) (m_nDuration * fStart / MAX_SEEK));
                m_txtStartTime.setText(strTime);
            } else if (m_nSeekEnd != nEnd) {
                m_video.seekTo((int) (m_nDuration * nEnd / MAX_SEEK));

                String strTime = Utils.getFormattedTime((long) (m_nDuration * fEnd / MAX_SEEK));
                m_txtEndTime.setText(strTime);
            }

            m_nSeekStart = nStart;
            m_nSeekEnd = nEnd;
        }
    }

    //--- Process Video
    void playVideo() {
        if ( m_video.isPlaying() ) {
            m_video.pause();
        } else {
            m_video.start();
        }
    }

    /**
     * Listeners are set before setVideoPath so onPrepared sees the new video.
     */
    void prepareVideo() {
        if ( m_video.isPlaying() )
            m_video.seekTo(0);

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Remembers whether a polling loop is already alive, then marks it running.
                boolean bRunning = m_running;
                m_running = true;
                final int nDuration = m_video.getDuration();
                m_nDuration = mp.getDuration();

                String strTime = Utils.getFormattedTime(nDuration);
                m_txtEndTime.setText( strTime );

                // Polls every 30 ms and posts the check to the UI thread, so playback pauses and
                // rewinds once it passes the range end. The loop exits when m_running is cleared,
                // which the check also does once playback reaches the end. A video prepared again
                // keeps the loop that is still running.
                if ( bRunning ) return;
                new Thread( new Runnable() {
                    public void run() {
                        while( true ) {
                            m_txtStartTime.post( new Runnable() {
                                @Override
                                public void run() {
                                    if ( m_video.getCurrentPosition()>=nDuration ) m_running = false;
                                    if ( !m_video.isPlaying() ) return;
                                    if ( m_video.getCurrentPosition() < m_nDuration*m_nSeekEnd/MAX_SEEK ) return;
                                    completeVideo();
                                }
                            } );
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            //--- check run step
                            if ( m_running==false )
                                break;
                        }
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

        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Toggles playback, then jumps to the range start; returns false so the touch is
                // not consumed.
                playVideo();
                m_video.seekTo((int) (m_nDuration*m_nSeekStart/MAX_SEEK));
                return false;
            }
        });

        m_video.setVideoPath( Utils.m_strVideo);
        m_txtStartTime.setText( Utils.getFormattedTime(0));
        m_txtEndTime.setText( Utils.getFormattedTime(m_video.getDuration()));
        // The first toggle starts playback and the delayed one toggles it again 500 ms later.
        playVideo();

        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }

    /**
     * Shared by the range-end check, playback completion and Done; it leaves the preview paused at
     * the range start.
     */
    void completeVideo() {
        m_video.pause();
        m_video.seekTo((int) (m_nDuration*m_nSeekStart/MAX_SEEK));
    }

    //--- Fragment Change
    void nextTo() {
        if ( m_bProcessing==false )
            MainActivity.m_instance.replaceFragment( new GalleryFragment(), 1, false );
    }

    void backTo() {
        if ( m_bProcessing==false )
            MainActivity.m_instance.replaceFragment( new ResizeFragment(), 2, false );
    }

    @Override
    public void onBackPressed() {
        backTo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling thread once the view is gone.
        m_running = false;
    }

}
