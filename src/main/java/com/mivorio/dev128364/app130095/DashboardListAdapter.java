/*
 * Binds each dashboard row's title, subtitle and thumbnail. Text comes from string arrays, and
 * thumbnails come through an IconLoader whose memory cache, task list and worker thread getView
 * drives directly. A cache hit shows the drawable at once. A miss queues a LoadTask with an
 * ImageViewTarget and starts or restarts the worker, leaving the image blank meanwhile. release
 * recycles the TypedArray and the loader when the adapter is finished.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List adapter for dashboard rows. Titles and subtitles come from resource arrays; thumbnails come
 * from IconLoader by row position.
 */
public class DashboardListAdapter extends BaseAdapter
{
   protected final LayoutInflater inflater;
   /**
    * Row layout and child view ids are protected so a subclass can swap them before any row is
    * inflated.
    */
   protected int rowLayout;
   protected int thumbnailId;
   protected int titleId;
   protected int subtitleId;
   private final Context context;
   private final boolean showSubtitle;
   private String[] titles;
   private String[] subtitles;
   private TypedArray thumbnails;
   private int secondaryColor;
   private IconLoader imageLoader = null;
   private Bitmap placeholder = null;

   public DashboardListAdapter(Context activity)
   {
      this.context = activity;
      this.inflater = LayoutInflater.from(activity);
      this.rowLayout = R.layout.mivorio_dashboard_list_row;
      this.thumbnailId = R.id.dashboard_thumbnail;
      this.titleId = R.id.dashboard_title;
      this.subtitleId = R.id.dashboard_subtitle;
      this.showSubtitle = true;

      Resources r = activity.getResources();
      if (r != null)
      {
         // titles sets getCount, and getView indexes subtitles by the same position, so subtitles
         // must be at least as long as titles.
         this.titles = r.getStringArray(R.array.activity_000_titles);
         this.subtitles = r.getStringArray(R.array.activity_000_subtitles);
         this.imageLoader = new IconLoader(new LruMemoryCache(activity), activity);

         // Use the secondary color, or the default one if it is missing.
         try
         {
            this.secondaryColor = r.getColor(R.color.secondary_color);
         }
         catch (Resources.NotFoundException ignored)
         {
            this.secondaryColor = 0xFF0084C1;
         }
      }
      else
      {
         this.secondaryColor = 0xFF0084C1;
      }
   }

   /**
    * Each resource is recycled only if present; thumbnails is null unless something sets it.
    */
   public void release()
   {
      if (this.thumbnails != null)
      {
         this.thumbnails.recycle();
      }

      if (this.imageLoader != null)
      {
         this.imageLoader.recycle();
      }
   }

   /**
    * Hands fresh Resources to the loader; a null context, a missing loader or null Resources makes
    * this a no-op.
    */
   public void updateResources(Context context)
   {
      if (context != null && this.imageLoader != null)
      {
         Resources r = context.getResources();
         if (r != null)
         {
            this.imageLoader.update(r);
         }
      }
   }

   /**
    * Ids are row positions, and the rows come from fixed resource arrays, so each position keeps
    * its id.
    */
   @Override
   public boolean hasStableIds()
   {
      return true;
   }

   @Override
   public int getCount()
   {
      return titles.length;
   }

   @Override
   public Object getItem(int position)
   {
      return null; // Do nothing
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      // A row view is inflated and searched with findViewById only once; later binds reuse the
      // holder stored as its tag.
      if (convertView == null)
      {
         convertView = inflater.inflate(this.rowLayout, parent, false);
         if (convertView != null)
         {
            DashboardViewHolder holder = new DashboardViewHolder();
            holder.titleView = (TextView)convertView.findViewById(this.titleId);
            holder.subtitleView = (TextView)convertView.findViewById(this.subtitleId);
            holder.thumbnailView = (ImageView)convertView.findViewById(this.thumbnailId);

            convertView.setTag(holder);
         }
      }

      if (convertView != null)
      {
         DashboardViewHolder holder = (DashboardViewHolder)convertView.getTag();
         if (holder != null)
         {
            if (holder.thumbnailView != null)
            {
               ImageViewTarget target = new ImageViewTarget(holder.thumbnailView, position);
               // The tag holds the bound position while a load may be pending; it is cleared once
               // a cached drawable is shown.
               holder.thumbnailView.setTag(Integer.valueOf(position));
               IconLoader loader = this.imageLoader;
               Drawable result;
               // The labeled block lets a cache hit break out with result set; falling through
               // queues a load and leaves result null.
               load:
               {
                  // Use the cached drawable when there is one.
                  if (loader.cache.contains(position))
                  {
                     // contains can be true while get returns null; that case falls through and is
                     // queued like a miss.
                     result = loader.cache.get(position);
                     if (result != null)
                     {
                        break load;
                     }
                  }

                  // Otherwise queue a request and make sure the worker thread runs.
                  LoadTask request = new LoadTask(loader, (byte) 0);
                  request.id = position;
                  request.callback = target;
                  // The task list is locked here, so every add to it is made under that list's own
                  // monitor.
                  synchronized (loader.tasks)
                  {
                     loader.tasks.add(request);
                  }
                  // A Thread can be started only once, so a finished worker is replaced by a new
                  // thread running loadRunnable.
                  if (loader.thread.getState() == Thread.State.NEW)
                  {
                     loader.thread.start();
                  }
                  else if (loader.thread.getState() == Thread.State.TERMINATED)
                  {
                     loader.thread = new Thread(loader.loadRunnable);
                     loader.thread.start();
                  }
                  result = null;
               }

               if (result != null)
               {
                  holder.thumbnailView.setImageDrawable(result);
                  holder.thumbnailView.setTag(null);
               }
               else
               {
                  // Clears any image left over from the row this recycled view showed before.
                  holder.thumbnailView.setImageBitmap(null);
               }
            }

            if (holder.subtitleView != null)
            {
               String description = subtitles[position];
               holder.subtitleView.setText(description);
               // A subtitle is shown only when showSubtitle is true and the text is non-empty;
               // GONE makes the view take no space in the row.
               if (this.showSubtitle && !description.equals(""))
               {
                  holder.subtitleView.setVisibility(View.VISIBLE); // Make sure this is always visible.
               }
               else
               {
                  holder.subtitleView.setVisibility(View.GONE); // Hide the subtitle view if not needed.
               }
            }

            if (holder.titleView != null)
            {
               holder.titleView.setText(titles[position]);
            }
         }
      }

      return convertView;
   }
}
