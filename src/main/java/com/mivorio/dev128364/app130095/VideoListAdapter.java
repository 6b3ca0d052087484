/*
 * Binds feed entry rows from a cursor to list item views and keeps the reader's place when the
 * data changes. newView inflates a row and caches its child views in a ViewHolder tag. bindView
 * fills those views from the row and records the entry id. onContentChanged uses that id to find
 * the same entry after a requery and scrolls back to it. Column indexes are looked up once in the
 * constructor, so every later cursor must have the same columns.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;

public final class VideoListAdapter extends CursorAdapter {

  protected int layoutResId;

  protected int idColumn;
  protected int titleColumn;
  protected int descriptionColumn;
  protected int dateColumn;
  protected int thumbColumn;

  protected int titleViewId;
  protected int descriptionViewId;
  protected int dateViewId;
  protected int thumbViewId;

  protected Context context;
  protected final LayoutInflater inflater;

  protected ListView listView;
  protected boolean hasHeaderOffset;
  protected boolean hideDates;

  protected boolean showThumbnails = false;
  protected int thumbnailWidth = 0;
  protected int thumbnailHeight = 0;
  protected int gravity = Gravity.CENTER;

  /**
   * A single transparent drawable shared by all rows; images inside title HTML are drawn as this
   * through imageGetter.
   */
  protected static ColorDrawable placeholder = new ColorDrawable(Color.TRANSPARENT);

  static Html.ImageGetter imageGetter = new PlaceholderImageGetter();

  public VideoListAdapter(Context context, Cursor c, ListView lv, int layoutResId) {
	// Passing true asks CursorAdapter to requery automatically, and it calls onContentChanged when
	// the data changes.
	super(context, c, true);
	this.context = context;
	this.inflater = LayoutInflater.from(context);
	this.layoutResId = layoutResId;

	// Throws if the cursor lacks any of these columns; c must be non-null.
	idColumn = c.getColumnIndexOrThrow(EntriesContract._ID);
	titleColumn = c.getColumnIndexOrThrow("title");
	descriptionColumn = c.getColumnIndexOrThrow("description");
	dateColumn = c.getColumnIndexOrThrow("pubdate");
	thumbColumn = c.getColumnIndexOrThrow("thumb");

	titleViewId = R.id.entry_title;
	descriptionViewId = R.id.entry_description;
	dateViewId = R.id.entry_date;
	thumbViewId = R.id.thumbnail;
	showThumbnails = true;
	listView = lv;
	// Computed once here, so header views added later are not taken into account.
	hasHeaderOffset = lv != null && lv.getHeaderViewsCount() > 0;
	hideDates = false;
  }

  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup parent) {
	View view = inflater.inflate(layoutResId, parent, false);
	String message = "createNewView: " + view;
	if (view != null) {
	  ViewHolder holder = new ViewHolder();
	  holder.title = (TextView) view.findViewById(titleViewId);
	  holder.description = (TextView) view.findViewById(descriptionViewId);
	  holder.date = (TextView) view.findViewById(dateViewId);
	  // Hiding the date also clears holder.date, so bindView never writes to it.
	  if (hideDates) {
		if (holder.date != null)
		  holder.date.setVisibility(View.GONE);
		holder.date = null;
	  }
	  if (showThumbnails) {
		holder.thumbnail = (ImageView) view.findViewById(thumbViewId);
	  } else
		holder.thumbnail = null;

	  // Custom sizes apply only when both dimensions are nonzero; the selector overlay gets the
	  // same size so it lines up with the thumbnail.
	  if (thumbnailWidth != 0 && thumbnailHeight != 0 && holder.thumbnail != null) {

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbnailWidth, thumbnailHeight, Gravity.CENTER);
		holder.thumbnail.setLayoutParams(params);

		// fix up selector layer for thumbnail

		ImageView selectorLayer = (ImageView) view.findViewById(R.id.thumbnail_selector);
		if (selectorLayer != null)
		  selectorLayer.setLayoutParams(new FrameLayout.LayoutParams(thumbnailWidth, thumbnailHeight, Gravity.CENTER));

	  }

	  // bindView and onContentChanged read this tag; a view without it is skipped.
	  view.setTag(holder);
	}
	return view;
  }

  @Override
  public final void bindView(View view, Context context, Cursor cursor) {

	if (view != null && cursor != null) {

	  ViewHolder vh = (ViewHolder) view.getTag();
	  if (vh != null) {

		// Recorded so onContentChanged can identify the entry shown in the top row.
		vh.entryId = cursor.getInt(idColumn);

		if (showThumbnails && vh.thumbnail != null) {
		  final String uri = cursor.getString(thumbColumn);

		  String message = "loading thumbnail: " + uri;

		  // Loads with no placeholder, so a recycled row may still show the old image until the
		  // load finishes; a failed load shows youtube_feed_default.
		  Picasso.with(vh.thumbnail.getContext())
				  .load(uri)
				  .placeholder(null)
				  .error(R.drawable.youtube_feed_default)
				  .into(vh.thumbnail);

		}

		if (vh.title != null) {
		  final String title = cursor.getString(titleColumn);

		  if (title != null) {
			// The title is parsed as HTML, and any embedded image becomes the transparent
			// placeholder.
			final Spanned htmlTitle = Html.fromHtml(title, imageGetter, null);
			vh.title.setText(htmlTitle);
		  } else
			vh.title.setText("");
		}

		if (vh.description != null) {
		  final String description = cursor.getString(descriptionColumn);

		  // if description is same as title, hide description
		  if (description != null) {
			final String title = cursor.getString(titleColumn);

			// Example: the title "News" with the description "News", or with "", hides the
			// description; the row shows only its title.
			if (description.equals(title) || description.equals(""))
			  vh.description.setVisibility(View.GONE);
			else {
			  // Strips leading whitespace: "  Hello" becomes "Hello". Visibility is restored
			  // because the row may be recycled from one where it was hidden.
			  vh.description.setText(description.replaceAll("^\\s+", ""));
			  if (vh.description.getVisibility() != View.VISIBLE)
				vh.description.setVisibility(View.VISIBLE);
			}
		  } else
			vh.description.setVisibility(View.GONE);
		}

		if (vh.date != null) {
		  final String pubDate = cursor.getString(dateColumn);
		  if (pubDate != null && !pubDate.equals("")) {
			// A date that cannot be parsed, or an empty one, leaves the date text blank but does
			// not change its visibility.
			Date thisDate = DateParser.parse(pubDate);
			final Date currentDate = new Date();
			if (thisDate != null) {
			  vh.date.setText(DateParser.formatElapsed(thisDate, currentDate));
			  vh.date.setVisibility(View.VISIBLE);
			} else
			  vh.date.setText("");
		  } else
			vh.date.setText("");
		}
	  }
	}

  }

  // keeps the entry shown at the top of the list in place when the content changes
  @Override
  protected final void onContentChanged() {
	// Before the requery, finds the entry id of the first visible row, or -1 when there is no
	// list, only the header is visible, or the row has no tag.
	final int entryId;
	int savedPosition = 0;
	if (listView != null) {
	  savedPosition = listView.getFirstVisiblePosition();
	  // List positions include the header, while cursor positions do not, so the header is
	  // subtracted to get the cursor index.
	  if (hasHeaderOffset)
		savedPosition--;
	  if (savedPosition >= 0) {
		View v = listView.getChildAt(0);
		if (v != null) {
		  ViewHolder vh = (ViewHolder) v.getTag();
		  if (vh != null) {
			entryId = vh.entryId;


		  } else
			entryId = -1;
		} else
		  entryId = -1;
	  } else
		entryId = -1;
	} else
	  entryId = -1;


	// The requery happens here; the search below runs on the refreshed cursor.
	super.onContentChanged();

	if (entryId != -1 && listView != null) {
	  Cursor cursor = getCursor();
	  if (cursor != null && !cursor.isClosed()) {
		boolean found = false;
		if (cursor.moveToFirst()) {
		  int position = 0;
		  // A linear scan for the saved id; position becomes its new cursor index.
		  do {
			int tmpEntryId = cursor.getInt(idColumn);
			if (tmpEntryId == entryId) {
			  found = true;
			  break;
			}
			position++;
		  }
		  while (cursor.moveToNext());
		  // Nothing moves when the entry is not found or is still at the same index.
		  if (found == true && position != savedPosition) {
			// Example: savedPosition 3 with one header (first visible 4), and the entry is now at
			// cursor index 8: 8 - 3 + 4 = 9, the list position of that entry. top keeps its pixel
			// offset, so it does not appear to jump.
			position = position - savedPosition + listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			final int top = (v == null) ? 0 : v.getTop();
			listView.setSelectionFromTop(position, top);
		  }
		}
	  }
	}

  }
}
