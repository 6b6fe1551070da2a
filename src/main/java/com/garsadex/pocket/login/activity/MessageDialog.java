/*
 * Vertical two-button dialog with its title and quit control hidden, showing one message line
 * whose text setMessage replaces.
 */
package com.garsadex.pocket.login.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.VerticalTwoButtonDialog;
import com.garsadex.procuratorate.R;

public class MessageDialog extends VerticalTwoButtonDialog
{
	TextView tv_msg;
	
	public MessageDialog(Context context)
	{
		super(context);
		this.setTitleVisibility(View.GONE);
		this.setQuitVisibility(View.GONE);
		this.setContentLayout(R.layout.view_register_dlg_msg);
		// Looked up after setContentLayout because the text view comes from that content layout.
		tv_msg = (TextView) this.findViewById(R.id.tv_msg);
	}
	
	public void setMessage(String message)
	{
		tv_msg.setText(message);
	}
}
