/*
 * Reports offline as the negation of AdsEnabledChecker.isEnabled for the given context.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;

public final class OfflineChecker {

  public OfflineChecker()
  {}

  public static boolean isOffline(Context context)
  {
    return !(AdsEnabledChecker.isEnabled(context));
  }
}
