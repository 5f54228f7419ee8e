/*
 * A progress dialog in the CustomProgressDialog style, holding a title and a ProgressBar. It can
 * only be made through showProgress, which returns it already shown, so the caller keeps it in
 * order to dismiss it later.
 */
package com.norletor.zentanor;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public final class LoadingDialog extends Dialog
{
    private LoadingDialog(final Context context) {
        super(context, R.style.CustomProgressDialog);
    }
    
    /**
     * Builds and shows the dialog at once. Back can cancel it, with no cancel callback.
     */
    public static LoadingDialog showProgress(final Context context, final CharSequence content) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(content);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(null);
        dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
    }
}
