package com.mivorio.dev128364.app130095;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Handles the main button's click and long click, clicks on popup rows, and dismissal of the
 * popup.
 */
final class ChooserClickListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

  final ActivityChooserView chooser;

  private ChooserClickListener(ActivityChooserView view) {
	super();
	chooser = view;
  }

  ChooserClickListener(ActivityChooserView view, byte accessMarker) {
	this(view);
  }

  @Override
  public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	switch (((ChooserListAdapter) adapter.getAdapter()).getItemViewType(position)) {
	  case 0:
		// chooser dialog
		chooser.dismissPopup();
		// While the default is being chosen, row 0 is already the default, so picking it changes
		// nothing.
		if (chooser.isSelectingDefaultActivity) {
		  // long press triggered dialog
		  if (position > 0) {
			chooser.adapter.getDataModel().setDefaultActivity(position);
		  }
		} else {

		  // click triggered dialog

		  int adjustedPosition = position;

		  if (!chooser.adapter.isShowDefaultActivity())
			adjustedPosition = adjustedPosition + 1;

		  Intent launchIntent = chooser.adapter.getDataModel().chooseActivity(adjustedPosition);
		  if (launchIntent != null) {
			chooser.context.startActivity(launchIntent);
		  }
		}
		break;
	  case 1:

		// The "see all" row expands with no limit, while the buttons pass initialActivityCount.
		ActivityChooserView.access$2500(chooser, Integer.MAX_VALUE);
		break;
	  default:
		throw new IllegalArgumentException();
	}
  }

  @Override
  public final void onClick(View v) {

	if (v == chooser.defaultActivityButton) {

	  // clicked on the main button

	  chooser.dismissPopup();
	  ResolveInfo activity = chooser.adapter.getDefaultActivity();
	  int index = chooser.adapter.getDataModel().getActivityIndex(activity);
	  Intent launchIntent = chooser.adapter.getDataModel().chooseActivity(index);
	  if (launchIntent != null) {
		chooser.context.startActivity(launchIntent);
	  }
	} else {
	  // Any view other than the two buttons throws IllegalArgumentException.
	  if (v != chooser.expandActivityOverflowButton) {
		throw new IllegalArgumentException();
	  }

	  // clicked on the 'more' dialog box

	  chooser.isSelectingDefaultActivity = false;
	  ActivityChooserView.access$2500(chooser, chooser.initialActivityCount);
	}
  }

  @Override
  public final void onDismiss() {

	// notify listener
	if (chooser.onDismissListener != null) { // notify PopupWindow's onDismiss() listener if set
	  chooser.onDismissListener.onDismiss();
	}

	if (chooser.provider != null) {
	  chooser.provider.subUiVisibilityChanged(false);
	}
  }

  @Override
  public final boolean onLongClick(View v) {
	boolean clickHandled = true;
	if (v == chooser.defaultActivityButton) {
	  // A long press enters default selection only when the list has rows.
	  if (chooser.adapter.getCount() > 0) {
		chooser.isSelectingDefaultActivity = true;
		ActivityChooserView.access$2500(chooser, chooser.initialActivityCount);
	  }
	} else {
	  // A long press on any other view throws.
	  throw new IllegalArgumentException();
	}
	return clickHandled;
  }

}
