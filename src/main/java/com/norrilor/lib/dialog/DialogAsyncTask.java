package com.norrilor.lib.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Shows an indeterminate progress dialog for the whole run of the task; subclasses that override
 * onPreExecute, onPostExecute or onCancelled must call super or the dialog is never shown or never
 * dismissed.
 */
public abstract class DialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private boolean shouldDialogShow = true;

    private final ProgressDialog mDialog;

    public DialogAsyncTask(Context context, boolean shouldDialogShow) {
        this.shouldDialogShow = shouldDialogShow;
        mDialog = new ProgressDialog(context);
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public DialogAsyncTask(Context context) {
        this(context, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (shouldDialogShow) {
            mDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (shouldDialogShow) {
            // Only reached on normal completion; a cancelled task goes to onCancelled instead,
            // which dismisses the dialog too.
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        if (shouldDialogShow) {
            mDialog.dismiss();
        }
    }

}
