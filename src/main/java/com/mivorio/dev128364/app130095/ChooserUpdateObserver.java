package com.mivorio.dev128364.app130095;

import android.database.DataSetObserver;

/**
 * Calls back into the chooser each time the observed data changes.
 */
final class ChooserUpdateObserver extends DataSetObserver {

  final ActivityChooserView chooser;

  ChooserUpdateObserver(ActivityChooserView view) {
	super();
	chooser = view;
  }

  @Override
  public final void onChanged() {
	super.onChanged();
	ActivityChooserView.access$2800(chooser);
  }
}
