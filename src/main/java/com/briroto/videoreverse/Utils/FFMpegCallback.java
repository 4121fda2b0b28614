/*
 * Receives the result of an FFmpeg job; TrimFragment counts an error text of "OK" as success.
 */
package com.briroto.videoreverse.Utils;

public interface FFMpegCallback
{
	public void FFMpegCompleted(String strReturnID, String errormsg);
}
