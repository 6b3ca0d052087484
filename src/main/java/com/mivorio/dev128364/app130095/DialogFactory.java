/*
 * Creates a ProgressDialog with no progress value and a please-wait message. Each call returns a
 * new dialog, and the caller decides when it shows.
 */
package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/** Builds the screens' dialog 0: a busy dialog. */
public final class DialogFactory
{
    private DialogFactory()
    {
    }

    public static Dialog create(Activity activity)
    {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage(activity.getString(R.string.please_wait));
        return dialog;
    }
}
