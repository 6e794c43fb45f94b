/*
 * The static field holds the current dialog. show calls hide first so an earlier dialog is
 * dismissed, and hide clears the field even when the dialog was already gone.
 */
package app.common.core.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog at a time, shown while a request or a page is loading
 */
public class ProgressHelper {

    public static ProgressDialog progressDialog;

    public static void show(Activity activity) {
        hide(activity);
        progressDialog = ProgressDialog.show(activity, null, "Even geduld a.u.b...");
    }

    public static void hide(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
