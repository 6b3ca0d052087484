/*
 * Runnable that calls startActivity with the stored context and intent, so the start can be posted
 * and run later.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {

  private final Context context;
  private final Intent intent;

  public StartActivityRunnable(Context context, Intent intent) {
	this.context = context;
	this.intent = intent;
  }

  @Override
  public final void run() {
	context.startActivity(intent);
  }
}
