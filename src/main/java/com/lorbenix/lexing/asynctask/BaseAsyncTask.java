/*
 * Base AsyncTask that ties a progress dialog to the task's lifetime: onPreExecute shows it, and
 * onPostExecute or onCancelled dismisses it. Cancelling the dialog cancels the task with
 * interruption, so the two stay in step. ThemeHelper decides between a standard ProgressDialog and
 * a themed CustomProgressDialog. Subclasses override doInBackground with the actual work.
 */
package com.lorbenix.lexing.asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 基本AsyncTask封装<br>
 * 1. 根据title 和 message创建progressDialog<br>
 * 2. 范型定义 execute方法的参数，返回值等<br>
 * 
 */
public class BaseAsyncTask<A, B, C> extends AsyncTask<A, B, C> {
    /**
     * Used only to build the dialog in onPreExecute; the title and message are fixed at
     * construction.
     */
    private Context context;
    private Dialog progressDialog;
    private String proDiaTitle;
    private String proDiaMsg;

    public BaseAsyncTask(Context context, String title, String message) {
        super();
        this.context = context;
        this.proDiaMsg = message;
        this.proDiaTitle = title;
    }

    @Override
    protected C doInBackground(A... params) {
        // Subclasses supply the work; this base returns null.
        return null;
    }

    /** 任务结束后关闭progressDialog */
    @Override
    protected void onPostExecute(C result) {
        // Cancelling the task makes AsyncTask call onCancelled instead of this method; that
        // dismisses the dialog too. Dismiss errors are printed, not rethrown.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** 任务取消后也关闭progressDialog */
    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 异步任务执行前，先显示progressDialog */
    @Override
    protected void onPreExecute() {
			
		// A view id of -1 means no custom layout, so the system ProgressDialog is used:
		// indeterminate, cancelable with back, but not by touching outside.
		if(ThemeHelper.getInstance().getProgereeDialogView()==-1){
	        progressDialog = ProgressDialog.show(context, proDiaTitle, proDiaMsg, true, true, new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	            	BaseAsyncTask.this.cancel(true);
	            }
	        });
			progressDialog.setCanceledOnTouchOutside(false);
		}else{
			// Builds the themed dialog once; its cancel override both dismisses the dialog and
			// cancels the task.
			if(progressDialog == null){
				progressDialog = new CustomProgressDialog(context, proDiaTitle, proDiaMsg){

					@Override
					public void cancel() {
						super.cancel();
						BaseAsyncTask.this.cancel(true);
					}
					
				};
			}
			progressDialog.show();
		}
    }

    public String getTitle() {
        return proDiaTitle;
    }

    public Dialog getProgressDialog() {
        return progressDialog;
    }
}
