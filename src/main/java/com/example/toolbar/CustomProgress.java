/*
 * Builds a progress dialog from code alone: show puts a ProgressBar and a TextView with the
 * message into one LinearLayout, applies the cancel settings, displays the dialog at once and
 * returns it so the caller can dismiss it when its work ends.
 */
package com.example.toolbar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner and a message.
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context) {
		super(context);
	}

	public static CustomProgress show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context);
		// A LinearLayout defaults to horizontal orientation, so the spinner sits to the left of
		// the message on one row.
		LinearLayout layout = new LinearLayout(context);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		layout.addView(text);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The dialog is already visible when show returns.
		dialog.show();
		return dialog;
	}
}
