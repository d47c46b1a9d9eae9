/*
 * Keeps at most one indeterminate progress dialog on screen through a static reference. Every show
 * variant ends in the three-argument one, which dismisses any existing dialog before opening a new
 * one.
 */
package de.milerex.apps.zix0e9.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;

import de.milerex.apps.zix0e9.R;

public class LoadingIndicator {

	private static ProgressDialog dialog;
	
	public static void show(Context context)
	{
		Resources res = context.getResources();
		
		show(context, res.getString(R.string.progress_dialog_load_data_title), res.getString(R.string.progress_dialog_load_data_message));
	}
	
	public static void show(Context context, String title)
	{
		Resources res = context.getResources();
		
		show(context, title, res.getString(R.string.progress_dialog_load_data_message));
	}
	
	public static void show(Context context, String title, String message)
	{
		dismiss();
		
		// With a null context, the previous dialog is still dismissed but nothing new is shown.
		if(context != null) {
			dialog = ProgressDialog.show(context, title, message, true);
		}
	}
	
	public static void dismiss() {
		
		if(dialog != null) {
			dialog.dismiss();
			// Clearing the reference makes repeated dismiss calls no-ops.
			dialog = null;
		}
	}
	
}
