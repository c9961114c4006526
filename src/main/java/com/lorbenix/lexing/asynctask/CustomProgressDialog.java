/*
 * Dialog whose theme, layout and message view id all come from ThemeHelper. When a layout id is
 * set, the message goes into the TextView with the configured id. Otherwise the message is shown
 * as the window title. Cancelling only dismisses.
 */
package com.lorbenix.lexing.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {
	
	public CustomProgressDialog(Context context) {
		super(context);
	}
	
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CustomProgressDialog(Context context, String proDiaTitle, String proDiaMsg) {
		// The theme has to reach the superclass constructor, so it is fetched through a static
		// method before the instance exists.
		super(context, getProgereeDialogTheme());
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getProgereeDialogView()!=-1){
			this.setContentView(getProgereeDialogView());
			this.setCanceledOnTouchOutside(false);
			setTitle(proDiaTitle);
			setMessage(proDiaMsg);
		}else{
			super.setTitle(proDiaMsg);
		}
		 
	}
	
	public static int getProgereeDialogTheme(){
		return ThemeHelper.getInstance().getProgereeDialogTheme();
	}
	
	public static int getProgereeDialogView(){
		return ThemeHelper.getInstance().getProgereeDialogView();
	}
	
	public int getProgressDialogMessageView(){
		return ThemeHelper.getInstance().getProgereeDialogMessageView();
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		
	}
	
	/**
	 * Dismisses without the usual cancel handling, so a subclass that must react to cancelling
	 * overrides this, as BaseAsyncTask does.
	 */
	@Override
	public void cancel(){
		dismiss();
	}
	
	/**
	 * This String overload does nothing; the constructor's else branch calls the Dialog version
	 * directly to show the message as the title.
	 */
	public void setTitle(String strTitle){
	}
	
	public void setMessage(String strMessage){
		// Looks up the message view by the id from ThemeHelper; when no view matches, nothing is
		// set.
		TextView tvMsg = (TextView)this.findViewById(getProgressDialogMessageView());
		if (tvMsg != null)
		{
			tvMsg.setText(strMessage);
		}

	}
}
