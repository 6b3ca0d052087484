/*
 * Declares callbacks for attaching to an activity with a view, and for detaching.
 */
package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.view.View;

public interface ActivityViewCallback {
  void onDetach();

  void onAttach(Activity activity, final View view);
}
