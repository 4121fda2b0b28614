/*
 * One saved media entry, stored as file path, date, duration and thumbnail path joined by '&'.
 * SetReadInfo splits such text back and keeps the empty defaults when it has fewer than four
 * fields.
 */
package com.briroto.videoreverse.Utils;

public class ContentInfo
{
	public String	strFile = "";
	public String	strDate = "";
	public String	strDuration = "";
	public String	strThumb = "";
	
	ContentInfo()
	{}
	
	public String GetWriteInfo()
	{
		return strFile + "&" + strDate + "&" + strDuration + "&" + strThumb;
	}
	
	public void SetReadInfo(String strInfo)
	{
		String data[] = strInfo.split("&");
		if(data.length >= 4)
		{
			strFile = data[0];
			strDate = data[1];
			strDuration = data[2];
			strThumb = data[3];
		}
	}
}
