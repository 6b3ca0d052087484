package com.mivorio.dev128364.app130095;

import android.database.DataSetObserver;

/**
 * Passes model changes and invalidations on to the chooser's list adapter so the popup list
 * redraws.
 */
final class ChooserDataSetObserver extends DataSetObserver {

  final ActivityChooserView chooser;

  ChooserDataSetObserver(ActivityChooserView view) {
	super();
	chooser = view;
  }

  @Override
  public final void onChanged() {
	super.onChanged();
	chooser.adapter.notifyDataSetChanged();
  }

  @Override
  public final void onInvalidated() {
	super.onInvalidated();
	chooser.adapter.notifyDataSetInvalidated();
  }
}
