/*
 * Inflates a layout and puts it at the same index in the old view's parent; returns null if there
 * is no view, inflater or parent.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {

  public static View replaceView(View oldView, int newLayoutId) {

	if (oldView != null) {
	  LayoutInflater inflater = (LayoutInflater) oldView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  if (inflater != null) {
		ViewGroup parent = (ViewGroup) oldView.getParent();
		if (parent != null) {

		  int index = parent.indexOfChild(oldView);
		  // The old view is removed first; the new one is inserted at its index, so its siblings
		  // keep their order.
		  parent.removeView(oldView);

		  // attachToRoot false gives layout params matching the parent without adding the view;
		  // addView below adds it once.
		  View newView = inflater.inflate(newLayoutId, parent, false);
		  parent.addView(newView, index);

		  return newView;
		}
	  }
	}
	return null;
  }
}
