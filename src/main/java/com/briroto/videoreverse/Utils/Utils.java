/*
 * Shared static state and helpers for the app's media workspace under OUT_FOLDER_PATH.
 * initWorkspace creates the folder and loads data.db into four ContentInfo lists (videos, audios,
 * images, gifs). AddInfo and RemoveInfo change a list and then rewrite the whole file through
 * SaveInfos. m_strVideo holds the current working video and m_strFrame the extracted frame that
 * thumbnails are made from, so prepareFrame has to run before saveTempVideo(true). The other
 * helpers format times, copy assets, share a saved video and read durations.
 */
package com.briroto.videoreverse.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;

import com.briroto.videoreverse.MainActivity;
import com.briroto.videoreverse.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils
{
	public static final String 			OUT_FOLDER_PATH = "/sdcard/VideoReverse";
	/**
	 * Created by LoadInfos; they stay null until initWorkspace runs.
	 */
	public static List<ContentInfo> 	m_videos;
	public static List<ContentInfo> 	m_audios;
	public static List<ContentInfo> 	m_images;
	public static List<ContentInfo> 	m_gifs;
	/**
	 * Path of the video being edited; saveTempVideo replaces it with the renamed output.
	 */
	public static String				m_strVideo = "";
	public static String				m_strFrame = "";
	public static String 				m_keygalleryIndex = "GalleryIndex";
	
	public static void initWorkspace()
	{
		// Make default out folder
		File dumpFolder = new File(OUT_FOLDER_PATH);
		if(!dumpFolder.exists())
		{
			dumpFolder.mkdirs();
		}
		LoadInfos();
	}
	
	public static String IntToString(int nValue)
	{
		return String.format("%d", nValue);
	}
	
	/**
	 * Returns 0 for text that is not a number and for negative values, so callers always get a
	 * non-negative result.
	 */
	public static int StringToInt(String strValue)
	{
		int myNum = 0;
		try
		{
			myNum = Integer.parseInt(strValue);
		}
		catch(NumberFormatException nfe)
		{
			myNum = 0;
		}
		if(myNum < 0)
			myNum = 0;
		return myNum;
	}
	
	/**
	 * Drops milliseconds and shows hours only when they are nonzero: 75000 gives 01:15, and
	 * 3725000 gives 01:02:05.
	 */
	public static String getFormattedTime(long nDuration)
	{
		int seconds = (int)(nDuration / 1000);

		int hours = seconds / 3600; 

		int minutes = (seconds / 60) - (hours * 60); 

		seconds = seconds - (hours * 3600) - (minutes * 60); 

		String formattedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

		if(hours == 0)
		{
			formattedTime = String.format("%02d:%02d", minutes, seconds);
		}
		return formattedTime;
	}
	
	public static String getTempVideoName()
	{
		return String.format("%s/temp.mp4", OUT_FOLDER_PATH);
	}
	
	/**
	 * Extracts one frame into frame.jpg through the native VideoThumb call; a nonzero return or an
	 * exception yields false. The old frame is deleted first, so a failed extraction can't leave
	 * the previous image behind.
	 */
	public static boolean prepareFrame(String strVideoPath)
	{
		boolean bCheck = true;
		try
		{
			// Save to JPG
			m_strFrame = String.format("%s/frame.jpg", OUT_FOLDER_PATH);
			File file = new File(m_strFrame);
			if(file.exists())
				file.delete();
			
			if(MainActivity.VideoThumb(strVideoPath, m_strFrame) != 0)
				bCheck = false;
		}
		catch (Exception ex)
		{
			bCheck = false;
		}
		return bCheck;
	}
	
	/**
	 * Moves temp.mp4 to a file named after the current second and makes it the working video. With
	 * bSave it also records the file in m_videos, with its duration and a thumbnail made from
	 * m_strFrame. Two calls within the same second produce the same name, and the existing file is
	 * deleted first.
	 */
	public static boolean saveTempVideo(boolean bSave)
	{
		// Rename to format ...
		m_strVideo = String.format("%s/%s.mp4", OUT_FOLDER_PATH, getHashString());
		File fileFrom = new File(String.format("%s/temp.mp4", OUT_FOLDER_PATH));
		File fileTo = new File(m_strVideo);
		if(fileTo.exists())
			fileTo.delete();
		// A failed move is reported, so nothing goes on with a missing file.
		if(!fileFrom.renameTo(fileTo))
			return false;
		
		if(bSave)
		{
			// get video duration
			String strDuration = getDuration(m_strVideo);
			
			// create thumbnail
			Bitmap bmp = BitmapFactory.decodeFile(m_strFrame);
			if(bmp == null)
			{
				MainActivity.m_instance.ShowErrorMessage();
				return false;
			}
			String strFilename = String.format("%s/thumb_%s.jpg", OUT_FOLDER_PATH, getHashString());
			CreateThumb(bmp, strFilename);
			bmp.recycle();
			
			// save back to array
			AddInfo(m_strVideo, strFilename, strDuration, m_videos);
		}
		return true;
	}
	
	/**
	 * Stamps the entry with the current time and saves all four lists at once.
	 */
	static void AddInfo(String strPath, String strThumb, String strDuration, List<ContentInfo> array)
	{
		ContentInfo info = new ContentInfo();
		info.strFile = strPath;
		info.strDate = getCurTimeString();
		info.strDuration = strDuration;
		info.strThumb = strThumb;
		array.add(info);
		SaveInfos();
	}
	
	/**
	 * Deletes the entry's video and thumbnail files, then drops it from the list and rewrites
	 * data.db; nIndex must be in range.
	 */
	public static void RemoveInfo(int nIndex, List<ContentInfo> array)
	{
		File file = new File(array.get(nIndex).strFile);
		if(file.exists())
			file.delete();
		
		file = new File(array.get(nIndex).strThumb);
		if(file.exists())
			file.delete();
		
		array.remove(nIndex);
		SaveInfos();
	}
	
	/**
	 * data.db holds one line per list, in the order videos, audios, images, gifs; lines after the
	 * fourth are ignored. A missing or unreadable file leaves the lists empty or partly filled.
	 */
	static void LoadInfos()
	{
		m_videos = new ArrayList<ContentInfo>();
		m_audios = new ArrayList<ContentInfo>();
		m_images = new ArrayList<ContentInfo>();
		m_gifs = new ArrayList<ContentInfo>();
		try
		{
			int nIndex = 0;
			String filename = String.format("%s/data.db", OUT_FOLDER_PATH);
			BufferedReader in = new BufferedReader(new FileReader(filename));
			String str;
			while ((str = in.readLine()) != null)
			{
				if(nIndex == 0)//Video
				{
					SetReadInfo(str, m_videos);
				}
				else if(nIndex == 1)//Audio
				{
					SetReadInfo(str, m_audios);
				}
				else if(nIndex == 2)//Image
				{
					SetReadInfo(str, m_images);
				}
				else if(nIndex == 3)//Gif
				{
					SetReadInfo(str, m_gifs);
				}
				nIndex ++;
			}

			in.close();
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Writes four lines: entries joined by '#', and fields within an entry joined by '&'. An empty
	 * list writes an empty line, which SetReadInfo skips on load.
	 */
	public static void SaveInfos()
	{
		String filename = String.format("%s/data.db", OUT_FOLDER_PATH);
		File file = new File(filename);
		if(file.exists())
			file.delete();
		try
		{
			BufferedWriter outputWriter = new BufferedWriter(new FileWriter(filename));
			String strWrite = GetWriteInfo(m_videos);
			outputWriter.write(strWrite);
			outputWriter.newLine();	
			
			strWrite = GetWriteInfo(m_audios);
			outputWriter.write(strWrite);
			outputWriter.newLine();	
			
			strWrite = GetWriteInfo(m_images);
			outputWriter.write(strWrite);
			outputWriter.newLine();	
			
			strWrite = GetWriteInfo(m_gifs);
			outputWriter.write(strWrite);
			outputWriter.newLine();	
			
			outputWriter.flush();
			outputWriter.close();
		}
		catch (Exception ex)
		{}
	}
	
	static void SetReadInfo(String strData, List<ContentInfo> array)
	{
		// Without this check, splitting an empty line would add one blank entry.
		if(!strData.equals(""))
		{
			String data[] = strData.split("#");
			for(int i = 0; i < data.length; i ++)
			{
				ContentInfo newInfo = new ContentInfo();
				newInfo.SetReadInfo(data[i]);
				array.add(newInfo);
			}
		}
	}
	
	static String GetWriteInfo(List<ContentInfo> array)
	{
		String strResult = "";
		for(int i = 0; i < array.size(); i ++)
		{
			if(strResult.equals(""))
			{
				strResult = array.get(i).GetWriteInfo();
			}
			else
			{
				strResult += "#" + array.get(i).GetWriteInfo();
			}
		}
		return strResult;
	}
	
	/**
	 * Used to name output and thumbnail files; its resolution is one second.
	 */
	public static String getHashString()
	{
		DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		dateFormatter.setLenient(false);
		Date today = new Date();
		return dateFormatter.format(today);
	}
	
	public static String getCurTimeString()
	{
		// hh is a 12-hour clock and the pattern has no AM/PM marker.
		DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
		dateFormatter.setLenient(false);
		Date today = new Date();
		return dateFormatter.format(today);
	}
	
	/**
	 * Scales to a fixed 320x240 whatever the source's aspect ratio, and writes PNG data, for which
	 * the quality value has no effect. Returns the file size in whole kilobytes, or 0Kb when
	 * writing fails.
	 */
	static String CreateThumb(Bitmap bitmap, String strOutPath)
	{
		long nSize = 0;
		Bitmap out = Bitmap.createScaledBitmap(bitmap, 320, 240, false);
		File file = new File(strOutPath);

		FileOutputStream fOut;
		
		try
		{
			fOut = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			bitmap.recycle();
			out.recycle();
			nSize = file.length();
		}
		catch (Exception e)
		{}
		out.recycle();
		// Integer division: 2047 bytes gives 1Kb.
		nSize /= 1024;
		return String.format("%dKb", nSize);
	}
	
	/**
	 * Shares the saved video at nIndex through a chooser, with a file Uri and the app name as
	 * subject and title.
	 */
	public static void shareVideo(int nIndex)
	{
		String strVideo = m_videos.get(nIndex).strFile;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("video/*");

		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(R.string.app_name));
		shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(R.string.app_name));
		File media = new File(strVideo);
		Uri mediaUri = Uri.fromFile(media);
		shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
		MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, MainActivity.m_instance.getResources().getString(R.string.tool_share_video)));
	}
	
	/**
	 * Prepares a separate MediaPlayer only to read the length; any failure yields 00:00, and the
	 * finally block releases the player in every case.
	 */
	public static String getDuration(String videoFile)
	{
		MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(videoFile);
			mp.prepare();
			int millis = mp.getDuration();
			return getFormattedTime(millis);
		}
		catch(Exception e)
		{
		}
		finally
		{
			mp.release();
		}
		return getFormattedTime(0);
	}
	
	/**
	 * Copies an asset into OUT_FOLDER_PATH under the given name, replacing any existing file;
	 * returns false on any failure.
	 */
	public static boolean copyAssetsToSdcard(String strAsset, String strSdcard)
	{
		boolean bCheck = true;
		// Both streams are closed when the try ends, also when opening or writing fails.
		try (InputStream myInput = MainActivity.m_instance.getAssets().open(strAsset))
		{
			// Destination path in the out folder
			String outFileName = String.format("%s/%s", OUT_FOLDER_PATH, strSdcard);
			File file = new File(outFileName);
			if(file.exists())
				file.delete();
			
			try (OutputStream myOutput = new FileOutputStream(outFileName))
			{
				// transfer bytes from the input file to the output file
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the stream; the loop also stops on a read of 0
				// bytes.
				while ((length = myInput.read(buffer))>0)
				{
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();
			}
		}
		catch (Exception ex)
		{
			bCheck = false;
		}
		return bCheck;
	}
}
