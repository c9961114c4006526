/*
 * Lazily creates one shared theme provider from the class named by a system property keyed on this
 * class's full name. Any exception, including an unset property, falls back to this default, which
 * gives the platform dialog theme and -1 for both view ids.
 */
package com.lorbenix.lexing.asynctask;

public class ThemeHelper {
	
	private static ThemeHelper INSTANCE=null;
	public final static String SYSTEM_PROPERTY=ThemeHelper.class.getName();
	
	public static ThemeHelper getInstance(){
		if(INSTANCE==null){
			String className=System.getProperty(SYSTEM_PROPERTY);
			try {
				INSTANCE=(ThemeHelper)Class.forName(className).newInstance();
			} catch (Exception e) {
				INSTANCE=new ThemeHelper();
			}
		}
		return INSTANCE;
	}
	
	public int getProgereeDialogTheme(){
		return android.R.style.Theme_Dialog;
	}
	
	public int getProgereeDialogView(){
		// -1 means no custom layout; BaseAsyncTask and CustomProgressDialog both test for it.
		return -1;
	}
	
	public int getProgereeDialogMessageView(){
		return -1;
	}

}
