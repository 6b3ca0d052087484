/*
 * Runnable that shows a short toast with the stored message, using the application context of the
 * context it was given.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

  private final String msg;
  private final Context appContext;

  public ToastRunnable(String msg, Context context) {
	this.msg = msg;
	// Keeping only the application context means a posted toast does not hold a reference to the
	// caller's context.
	appContext = context.getApplicationContext();
  }

  @Override
  public final void run() {
	if (appContext != null)
	  Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
  }
}
