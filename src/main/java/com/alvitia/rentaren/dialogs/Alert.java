/*
 * Wraps an AlertDialog.Builder to build a non-cancelable alert in a light Material theme from
 * string and drawable resource IDs. The constructors set the title and an optional message. The
 * icon and button setters take effect only until the first show(), which creates the dialog once
 * and reuses it from then on.
 */
package com.alvitia.rentaren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Alert 
{
	private AlertDialog.Builder alertBuilder = null;
	private AlertDialog dialog = null;
	public Alert(Activity context, int dTitle)
	{
		initAlert(context, dTitle, 0);
	}

	public Alert (Activity context, int dTitle, int message)
	{
		initAlert(context, dTitle, message);
	}

	private void initAlert(Activity context, int dTitle, int message)
	{
		alertBuilder = new AlertDialog.Builder (context, android.R.style.Theme_Material_Light_Dialog_Alert);
		alertBuilder.setCancelable (false);
		alertBuilder.setTitle (dTitle);	
		// A message ID of 0 or less means no message, and the single-argument constructor passes 0
		// for that reason.
		if (message > 0) alertBuilder.setMessage(message);
	}
	
	public void setIcon (int drawable)
	{
		// After show() has created the dialog, builder changes would not reach it, so later calls
		// are ignored.
		if (dialog == null)
		{
			alertBuilder.setIcon(drawable);
		}
	}
	
	public void setPositiveButton (int textButton, android.content.DialogInterface.OnClickListener listener)
	{
		if (dialog == null)
			alertBuilder.setPositiveButton (textButton, listener);
	}
	
	public void setNegativeButton (int textButton, android.content.DialogInterface.OnClickListener listener)
	{
		if (dialog == null)
			alertBuilder.setNegativeButton (textButton, listener);
	}
		
	public void show()
	{
		// The dialog is created on the first call only, so repeated show() calls redisplay the
		// same dialog.
		if (dialog == null)
			dialog =alertBuilder.create();
		dialog.show();
	}
}
