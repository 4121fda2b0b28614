/*
 * Integer codes naming the kind of FFmpeg job passed to the main activity; TrimFragment sends
 * TYPE_TRIM.
 */
package com.briroto.videoreverse.Utils;

public class ComType
{
	public static int TYPE_THUMB 		= 0;

	public static int TYPE_TRIM 		= 1;
	public static int TYPE_REVERSE_OPEN 	= 2;
	public static int TYPE_REVERSE_CLOSE 	= 3;
	public static int TYPE_RESIZE 		= 5;
	public static int TYPE_CROP 		= 7;
}
