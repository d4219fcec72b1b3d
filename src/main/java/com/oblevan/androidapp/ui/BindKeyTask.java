/*
 * Binds or unbinds a key through the kernel on a background thread, then polls the kernel's verify
 * status once a second until it is no longer 1. On the UI thread, a dialog that cannot be
 * cancelled stays up for the whole run. The kernel status is then mapped to a toast and a callback
 * code, and the callback is called once. Because it is an AsyncTask, it must be created and
 * executed on the UI thread, and each instance can run only once.
 */
package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;

/**
 * Bind key and verify key at the same time
 */
public class BindKeyTask extends AsyncTask<Integer, Integer, Integer> {
    private static final String TAG = BindKeyTask.class.getSimpleName();

    public static final int KEY_OPERATION_BIND = 1;
    /**
     * Any operation value other than KEY_OPERATION_BIND takes the unbind path in both
     * doInBackground and onPostExecute.
     */
    public static final int KEY_OPERATION_UNBIND = 2;
    int operation = KEY_OPERATION_BIND;

    /**
     * Used only when binding, first for the local check and then for the bind call.
     */
    String key;
    Activity activity = null;
    BindKeyCallbacks callback; //activity that execute this task should implement this interface
    AlertDialog pd; //progress dialog shown while binding
    ProgressBar pb;
    TextView speed;

    public BindKeyTask(Activity activity, String key, int operation, BindKeyCallbacks callback) {
        this.activity = activity;
        this.key = key;
        this.callback = callback;
        this.operation = operation;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        if (operation == KEY_OPERATION_BIND) {
            // A key that fails the local check returns ERROR_INVALID_KEY (2) without binding.
            // onPostExecute's case 2 then gives the invalid-key toast and code 2, so this early
            // return and a kernel status of 2 look the same to the caller.
            boolean keyValid = ObleVanKernel.JniVerifyCDKey(key);
            if (!keyValid) return BindKeyCallbacks.ERROR_INVALID_KEY;
            ObleVanKernel.JniBind(key);
        } else {
            ObleVanKernel.JniUnbind();
        }

        // Waits one second after the bind or unbind call before the first status read.
        SystemClock.sleep(1000);

        final int DEVICE_VERIFYING = 1;
        int status = ObleVanKernel.JniVerifyStatus();
        // Keeps reading while the status is 1, once a second. The first other value ends the loop
        // and becomes the task result.
        while(status == DEVICE_VERIFYING) {
            SystemClock.sleep(1000);
            status = ObleVanKernel.JniVerifyStatus();
        }
        return status;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(R.string.title_dialog_bind_key);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_bind_key, null);
        // Hides the key input part of the shared layout, so the dialog only shows that work is in
        // progress.
        view.findViewById(R.id.bind_key_layout).setVisibility(View.GONE);
        adb.setView(view);
        pd = adb.create();
        pd.setCanceledOnTouchOutside(false);
        // The user cannot dismiss the dialog. It closes only in onPostExecute.
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        pd.dismiss();
		Log.e(TAG, "DEBUG:bind key result:" + result);
        int toastResId = R.string.toast_bind_key_fail;
        int callbackResult = BindKeyCallbacks.RESULT_FAIL;
        // Starts from fail and changes only on a recognised status, so any unlisted status gives
        // the general fail toast and RESULT_FAIL.
        if (operation == KEY_OPERATION_BIND) {
            // map the kernel's verify status to a toast and a callback result
            switch (result) {
                case 0:
                    toastResId = R.string.toast_bind_key_succeed;
                    callbackResult = BindKeyCallbacks.RESULT_SUCCESS;
                    break;
                case 2:
                    toastResId = R.string.toast_bind_key_fail_invalid_key;
                    callbackResult = BindKeyCallbacks.ERROR_INVALID_KEY;
                    break;
                // Kernel status codes are not callback codes: status 3 becomes ERROR_DEVICE_LIMIT
                // (4), and status 8 becomes ERROR_NETWORK (3).
                case 3:
                    toastResId = R.string.toast_bind_key_fail_device_limit;
                    callbackResult = BindKeyCallbacks.ERROR_DEVICE_LIMIT;
                    break;
                case 8:
                    toastResId = R.string.toast_bind_key_fail_network;
                    callbackResult = BindKeyCallbacks.ERROR_NETWORK;
                    break;
                default:
                    break;
            }
        } else {
            // Unbinding succeeds only on status 0. Every other status keeps RESULT_FAIL and uses
            // the unbind-fail toast.
            if (result == 0) {
                toastResId = R.string.toast_unbind_key_succeed;
                callbackResult = BindKeyCallbacks.RESULT_SUCCESS;
            } else
                toastResId = R.string.toast_unbind_key_fail;
        }
        Toast.makeText(activity, toastResId, Toast.LENGTH_SHORT).show();
        // Runs on the UI thread after the toast is shown, so the callback can update views
        // directly.
        callback.onBindFindish(callbackResult);
    }

    /** activity should implement these method to handle user's input*/
    interface BindKeyCallbacks {
        /**
         * These are the values handed to onBindFindish. They differ from the kernel status numbers
         * that onPostExecute maps from.
         */
        final int RESULT_SUCCESS = 0;
        final int RESULT_FAIL = 1;
        final int ERROR_INVALID_KEY = 2;
        final int ERROR_NETWORK = 3;
        final int ERROR_DEVICE_LIMIT = 4;
        /**
         * This will be called after the bind or unbind operation finished.
         * @param result RESULT_SUCCESS, RESULT_FAIL, ERROR_INVALID_KEY, ERROR_NETWORK, ERROR_DEVICE_LIMIT
         */
        public void onBindFindish(int result);
    }
}
