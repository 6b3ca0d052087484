package com.mivorio.dev128364.app130095;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows for the chooser popup: activities from the model, capped at maxActivityCount, with an
 * optional trailing "see all" row.
 */
final class ChooserListAdapter extends BaseAdapter {

  final ActivityChooserView chooser;

  private RankingContext model;
  private int maxActivityCount;
  private boolean showDefaultActivity;
  private boolean showMore;
  private boolean highlightFirst;

  private ChooserListAdapter(ActivityChooserView view) {
	super();
	chooser = view;
	maxActivityCount = 4;
	showDefaultActivity = true;
  }

  ChooserListAdapter(ActivityChooserView view, byte accessMarker) {
	this(view);
  }

  /**
   * Measures every row with the cap lifted, reusing one view, and returns the widest; the cap is
   * restored before returning.
   */
  public final int measureContentWidth() {
	int maxWidth = 0;
	View itemView = null;
	int precachedCount;
	precachedCount = maxActivityCount;
	maxActivityCount = 2147483647;
	// Mode 0 is UNSPECIFIED, so each row reports its natural size.
	int itemWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
	int itemHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);

	for (int i = 0, count = getCount(); i < count; i++) {
	  itemView = getView(i, itemView, null);
	  itemView.measure(itemWidthMeasureSpec, itemHeightMeasureSpec);
	  maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
	}
	maxActivityCount = precachedCount;
	return maxWidth;
  }

  public final void setMaxActivityCount(int value) {
	if (maxActivityCount != value) {
	  maxActivityCount = value;
	  notifyDataSetChanged();
	}
  }

  public final void setDataModel(RankingContext content) {
	RankingContext model = chooser.adapter.model;
	// The old model is unregistered only while the chooser is shown; an IllegalStateException from
	// an observer that was never registered is ignored.
	if (model != null && chooser.isShown()) {
	  try {
		model.unregisterObserver(chooser.modelDataSetObserver);
	  } catch (IllegalStateException e) {
	  }
	}
	this.model = content;
	if (content != null && chooser.isShown())
	  content.registerObserver(chooser.modelDataSetObserver);
	notifyDataSetChanged();
  }

  public final void setShowMoreEnabled(boolean status) {
	if (showMore != status) {
	  showMore = status;
	  notifyDataSetChanged();
	}
  }

  /**
   * flag_1 decides whether the default activity is listed; flag_2 decides whether row 0 is marked
   * activated.
   */
  public final void setDefaultActivityFlags(boolean flag_1, boolean flag_2) {
	if (showDefaultActivity != flag_1 || highlightFirst != flag_2) {
	  showDefaultActivity = flag_1;
	  highlightFirst = flag_2;
	  notifyDataSetChanged();
	}
  }

  public final ResolveInfo getDefaultActivity() {
	return model.getDefaultActivity();
  }

  public final int getActivityCount() {
	return model.getActivityCount();
  }

  public final int getMaxActivityCount() {
	return maxActivityCount;
  }

  public final RankingContext getDataModel() {
	return model;
  }

  public final boolean isShowDefaultActivity() {
	return showDefaultActivity;
  }

  @Override
  public final int getCount() {
	int count;

	// compute count
	int itemCount = model.getActivityCount();
	// Example: 6 activities with the default hidden give 5; a cap of 4 gives 4; showMore then adds
	// one, for 5.
	if (showDefaultActivity || model.getDefaultActivity() == null) {
	  count = itemCount;
	} else {
	  count = itemCount - 1;
	}

	// adjust count for limit
	count = Math.min(count, maxActivityCount);

	// add the more item
	if (showMore)
	  count++;
	return count;
  }

  @Override
  public final Object getItem(int position) {
	Object object;
	// Type 1 is the "see all" row and has no item; type 0 maps to a model activity.
	switch (getItemViewType(position)) {
	  default:
		throw new IllegalArgumentException();

	  case 1:
		object = null;
		break;

	  case 0:
		int i = position;
		// display the non-default activity in the list
		if (!showDefaultActivity && model.getDefaultActivity() != null)
			i = i + 1;
		// When the default is hidden, list position 0 maps to model index 1.
		object = model.getActivity(i);
		break;

	}
	return object;
  }

  @Override
  public final long getItemId(int position) {
	return position;
  }

  @Override
  public final int getItemViewType(int position) {
	int viewType;
	// Only the last position is type 1, and only while showMore is set.
	if (showMore && position == getCount() - 1)
	  viewType = 1;
	else {
	  viewType = 0;
	}
	return viewType;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
	View convertView2;
	int viewType = getItemViewType(position);
	switch (viewType) {
	  default:
		throw new IllegalArgumentException();
	  case 1:
		// 'see all' item
		if (convertView == null || convertView.getId() != 1) {
		  convertView2 = LayoutInflater.from(chooser.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
		  convertView2.setId(1);
		  ((TextView) convertView2.findViewById(R.id.abs__title)).setText(chooser.context.getString(R.string.activity_chooser_view_see_all));
		} else {
		  convertView2 = convertView;
		}
		return convertView2;
	  case 0:
		// Display activity

		// make row
		if (convertView == null || convertView.getId() != R.id.abs__list_item) {
		  convertView2 = LayoutInflater.from(chooser.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
		} else {
		  convertView2 = convertView;
		}

		// set icon
		PackageManager packageManager = chooser.context.getPackageManager();
		ImageView iconView = (ImageView) convertView2.findViewById(R.id.abs__icon);
		ResolveInfo activity = (ResolveInfo) getItem(position);
		iconView.setImageDrawable(activity.loadIcon(packageManager));
		// set label
		TextView labelView = (TextView) convertView2.findViewById(R.id.abs__title);
		labelView.setText(activity.loadLabel(packageManager));

		// mark the default activity as activated
		if (showDefaultActivity && position == 0 && highlightFirst) {
		  // setActivated exists only from API 11, so both calls are gated on this flag.
		  if (ActivityChooserView.supportsActivated) {
			convertView2.setActivated(true);
		  }
		} else {
		  // The flag is cleared here as well, because a recycled row may still be activated.
		  if (ActivityChooserView.supportsActivated) {
			convertView2.setActivated(false);
		  }
		  return convertView2;
		}
	}
	return convertView2;
  }

  @Override
  public final int getViewTypeCount() {
	// getItemViewType returns only 0 or 1, and both are below this count.
	return 3;
  }

}
