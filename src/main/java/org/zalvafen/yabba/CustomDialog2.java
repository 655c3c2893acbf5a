/*
 * Builds, but does not show, an AlertDialog whose content is the custom_dialog2 layout filled with
 * a title and message. A positive button is added when one is supplied.
 */
package org.zalvafen.yabba;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CustomDialog2 
{
  
	public static AlertDialog create(Context context, 
			                         String title, 
			                         String msg,
			                         String positiveResponseTitle,
			                         DialogInterface.OnClickListener onPositiveResponse)
	{
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.custom_dialog2, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.custom_dialog2_textView_title);
		tvTitle.setText(title == null ?  "" : title);
		
		TextView tvMsg = (TextView) layout.findViewById(R.id.custom_dialog2_textView_msg);
		tvMsg.setText(msg);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		
		// Both the label and the listener are required; with either one null the dialog gets no
		// positive button at all.
		if (onPositiveResponse != null && positiveResponseTitle != null)
		{
			builder.setPositiveButton(positiveResponseTitle, onPositiveResponse);
		}
		
		// The caller must call show() on the returned dialog.
		return builder.create();
	}

}
