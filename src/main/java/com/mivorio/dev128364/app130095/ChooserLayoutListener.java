package com.mivorio.dev128364.app130095;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

  final ActivityChooserView chooser;

  ChooserLayoutListener(ActivityChooserView view) {
	super();
	chooser = view;
  }

  @Override
  public final void onGlobalLayout() {
	// On each layout pass, an open popup is dismissed if the chooser is no longer shown, and
	// otherwise shown again to follow the new layout.
	if (chooser.isShowingPopup()) {
	  if (!chooser.isShown())
		chooser.getListPopupWindow().dismiss();
	  else {
		chooser.getListPopupWindow().show();
		if (chooser.provider != null)
		  chooser.provider.subUiVisibilityChanged(true);
	  }
	}
  }
}
