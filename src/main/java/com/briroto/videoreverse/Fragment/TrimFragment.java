/*
 * Lets the user choose a start and end point on a range seekbar over the loaded video, previews
 * that span in a VideoView, and hands a trim job to the main activity. setupFragment wires the
 * buttons and the seekbar, then prepareVideo plays the file at Utils.m_strVideo, but only after a
 * frame of it has been extracted. Seekbar positions are kept on a 0..MAX_SEEK scale and turned
 * into milliseconds by scaling with the player's duration. MakeCommand starts the trim, and the
 * activity reports back through FFMpegCompleted, which moves on to the crop screen. While the job
 * runs, m_bProcessing blocks navigation and range changes.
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

public class TrimFragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback
{
	VideoView 		m_video;
	TextView 		m_txtStartTime, m_txtEndTime;
	RangeSeekbar	m_rangeSeekbar;
	/**
	 * Resolution of the seekbar: a position p maps to m_nDuration * p / MAX_SEEK milliseconds;
	 * e.g. with a 60000 ms video, p = 2500 gives 15000 ms.
	 */
	int 			MAX_SEEK = 10000;
	/**
	 * Written on the UI thread and read by the watcher thread's loop condition in prepareVideo,
	 * hence volatile.
	 */
	volatile boolean m_running = false;
	/**
	 * True from MakeCommand until FFMpegCompleted; while set, the buttons, back navigation and
	 * range changes do nothing.
	 */
	boolean			m_bProcessing;
	/**
	 * Player duration in milliseconds, set when the video is prepared; until then it is 0, so
	 * every position conversion yields 0.
	 */
	long 			m_nDuration = 0;
	
	/**
	 * Selected range in seekbar steps, not milliseconds; setupFragment resets it to 0..MAX_SEEK,
	 * the whole video.
	 */
	public long 	m_nSeekStart = 0;
	public long 	m_nSeekEnd = 0;
	
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_trim, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) 
	{
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }
    
    void setupFragment(View parent)
	{
		m_bProcessing = false;
		m_nSeekStart = 0;
		m_nSeekEnd = MAX_SEEK;
		// Registers this fragment so the activity's FFmpeg result arrives in FFMpegCompleted.
		MainActivity.m_instance.setCallback(this);
		
		ImageView btnBack = (ImageView) parent.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(m_bProcessing)
					return;
				m_running = false;
				backTo();
			}
		});
		ImageView btnNext = (ImageView) parent.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(m_bProcessing)
					return;
				m_running = false;
				nextTo();
			}
		});
		FrameLayout btnDone = (FrameLayout) parent.findViewById(R.id.lay_bottom);
		btnDone.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(m_bProcessing)
					return;
				m_running = false;
				// Pauses and rewinds the preview to the range start before the trim job is sent.
				completeVideo();
				MakeCommand();
			}
		});
		m_txtStartTime = (TextView) parent.findViewById(R.id.txt_start);
		m_txtEndTime = (TextView) parent.findViewById(R.id.txt_end);
		
		m_rangeSeekbar = (RangeSeekbar) parent.findViewById(R.id.rangeSeekBar);
		m_rangeSeekbar.setMaxValue(MAX_SEEK);	
		m_rangeSeekbar.setOnRangeListener(this);
		
		m_video = (VideoView) parent.findViewById(R.id.videoView);
		// A frame of the source must be extracted first; on failure an error is shown and the
		// player is never given the video.
		boolean bCheck = Utils.prepareFrame(Utils.m_strVideo);
		if(bCheck)
		{
			prepareVideo();
		}
		else
		{
			MainActivity.m_instance.ShowErrorMessage();
		}
    }
	
	void prepareVideo()
	{
		if(m_video.isPlaying())
		{
			m_video.seekTo(0);
		}
		m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(final MediaPlayer mp)
			{
				// The watcher thread below keeps looping only while this is true; the back and
				// next buttons, the end of playback and the view's destruction clear it to end the
				// loop. A video prepared again keeps the loop that is still running.
				boolean bRunning = m_running;
				m_running = true;
				final int duration = m_video.getDuration();
				// The VideoView's duration drives the end label and the stop check, while this
				// player duration is kept for all seekbar conversions.
				m_nDuration = mp.getDuration();
				m_txtEndTime.setText(Utils.getFormattedTime(duration));
				
				// Stop playback once the end of the selected range is reached
				if(bRunning)
					return;
				Thread thread = new Thread(new Runnable()
				{
					public void run()
					{
						do
						{
							// The checks are posted to the UI thread, where the VideoView is used;
							// one post goes out about every 30 ms.
							m_txtStartTime.post(new Runnable()
							{
								@Override
								public void run()
								{
									if(m_video.getCurrentPosition() >= duration)
										m_running = false;
									// Example: a 60000 ms video with the end at 5000 steps pauses
									// at 30000 ms and rewinds to the range start.
									if(m_video.isPlaying() && m_video.getCurrentPosition() >= m_nDuration * m_nSeekEnd / MAX_SEEK)
									{
										completeVideo();
									}
								}
							});
							try
							{
								Thread.sleep(30);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}

						} while (m_running);
					}
				});
				thread.start();
			}
		});
		
		m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				completeVideo();
			}
		});
		m_video.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent)
			{
				// Toggles play/pause and jumps to the range start; returning false lets the view
				// handle the touch too.
				playVideo();
				m_video.seekTo((int)(m_nDuration * m_nSeekStart / MAX_SEEK));
				return false;
			}
		});
		m_video.setVideoPath(Utils.m_strVideo);
		
		m_txtStartTime.setText(Utils.getFormattedTime(0));
		// The real end label is set by the prepared listener, once the duration is known.
		m_txtEndTime.setText(Utils.getFormattedTime(m_video.getDuration()));
		// Toggles playback now and again half a second later through the handler; whether the
		// later call starts or pauses depends on the player's state then.
		playVideo();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				playVideo();
			}
		}, 500);
	}
	
	public void MakeCommand()
	{
		m_bProcessing = true;
		MainActivity.m_instance.ShowProgress();
		// Delete temp file
		String strTempName = Utils.getTempVideoName();
		File tmpFile = new File(strTempName);
		if(tmpFile.exists())
			tmpFile.delete();
		
		// Trim arguments: source path, temp output path, start time and length as text. Example:
		// 60000 ms with range 2500..7500 gives start 00:15 and length 00:30; getFormattedTime
		// drops milliseconds.
		String strParam[] = new String[4];
		strParam[0] = Utils.m_strVideo;
		strParam[1] = Utils.getTempVideoName();
		strParam[2] = Utils.getFormattedTime(m_nDuration * m_nSeekStart / MAX_SEEK);
		strParam[3] = Utils.getFormattedTime(m_nDuration * (m_nSeekEnd - m_nSeekStart)/ MAX_SEEK);
		MainActivity.m_instance.ProcessVideo(ComType.TYPE_TRIM, strParam);
	}
	
	@Override
	public void FFMpegCompleted(String strReturnID, String error)
	{
		// Cleared whatever the result, so the user can act again after a failed trim.
		m_bProcessing = false;
		MainActivity.m_instance.HideProgress();
		// After a trim that succeeded, moves the temp output into a timestamped file without adding
		// it to the saved list, then goes on to the crop screen.
		if (error.equals("OK") && Utils.saveTempVideo(false))
		{
			nextTo();
		}
	}

	@Override
	public void setRangeChangeListener(View view, double minPosition, double maxPosition)
	{
		if(m_bProcessing)
			return;
		// Positions are truncated to whole seekbar steps before they are compared and stored.
		long nMin = (long)minPosition;
		long nMax = (long)maxPosition;
		// Only the handle that moved is previewed: a start change seeks there and updates the
		// start label, otherwise an end change does so for the end label. Both values are stored
		// afterwards so the next call can tell which handle moved.
		if(m_nSeekStart != nMin)
		{
			m_video.seekTo((int)(m_nDuration * nMin / MAX_SEEK));
			m_txtStartTime.setText(Utils.getFormattedTime((long)(m_nDuration * minPosition / MAX_SEEK)));
		}
		else if(m_nSeekEnd != nMax)
		{
			m_video.seekTo((int)(m_nDuration * nMax / MAX_SEEK));
			m_txtEndTime.setText(Utils.getFormattedTime((long)(m_nDuration * maxPosition / MAX_SEEK)));
		}
		m_nSeekStart = nMin;
		m_nSeekEnd = nMax;
	}

	void playVideo()
	{
		if (m_video.isPlaying())
		{
			m_video.pause();
		}
		else
		{
			m_video.start();
		}
	}

	void completeVideo()
	{
		m_video.pause();
		m_video.seekTo((int)(m_nDuration * m_nSeekStart / MAX_SEEK));
	}
	
	void nextTo()
	{
		if(m_bProcessing)
			return;
		MainActivity.m_instance.replaceFragment(new CropFragment(), 1, false);
	}
	
	void backTo()
	{
		if(m_bProcessing)
			return;
		MainActivity.m_instance.replaceFragment(new MainFragment(), 2, false);
	}
	
	@Override
    public void onBackPressed()
	{
		backTo();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Ends the watcher loop after its current pass.
		m_running = false;
	}
}
