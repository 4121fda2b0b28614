/*
 * An activity that only runs the base onCreate; it sets no layout and no views.
 */
package com.briroto.videoreverse.ProgressBar;

import android.app.Activity;
import android.os.Bundle;

public class Example extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
