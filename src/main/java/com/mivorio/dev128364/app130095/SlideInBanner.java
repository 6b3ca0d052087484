package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Base for banners placed either into a ViewStub (show) or into a given container (showIn).
 * Subclasses supply the stub, the layout and the set-up of the inflated view.
 */
public abstract class SlideInBanner
{
   protected abstract int getStubId();

   protected abstract boolean isEnabled();

   protected abstract boolean onInflated(Activity activity, View view);

   protected abstract int getLayoutId();

   boolean shown = false;
   ActivityViewCallback callback;
   private boolean dismissed = false;

   public boolean show(Activity activity)
   {
      boolean success = false;
      if (this.isEnabled() && activity != null)
      {
         // Obtain references to the stub and the banner views.
         ViewStub stub = (ViewStub)activity.findViewById(this.getStubId());

         // Inflate and show the banner.
         if (activity != null && stub != null)
         {
            // If the ads feature is enabled then show the banner.
            if (AdsEnabledChecker.isEnabled(activity))
            {
               // 50 dp converted to pixels and rounded to nearest. At density 1.5 this is 75 px,
               // at 2.0 it is 100 px.
               int height = (int)((activity != null ? activity.getResources().getDisplayMetrics().density : 1.0f)
                     * 50.0f + 0.5f);
               stub.setLayoutResource(this.getLayoutId());
               // With View.NO_ID the inflated view keeps the id from its own layout instead
               // of taking the stub's.
               stub.setInflatedId(View.NO_ID);
               // A ViewStub can be inflated only once; it is replaced in its parent by the
               // inflated view.
               View view = stub.inflate();
               if (view != null)
               {
                  // If the height of the banner is specified then apply it.
                  if (height > 0)
                  {
                     view.setMinimumHeight(height);
                  }

                  // Let the subclass set up the inflated view.
                  success = this.onInflated(activity, view);
               }
            }

            // If not shown, hide the stub.
            if (!success)
            {
               // Reached when ads are off or onInflated returned false, so no empty space stays
               // reserved for the banner.
               stub.setVisibility(View.GONE);
            }
         }
      }

      // True only when the layout was inflated and onInflated accepted it.
      return success;
   }

   /**
    * Returns true whenever a view was inflated and added, whatever onInflated returned. A null
    * position throws NullPointerException at the switch.
    */
   public boolean showIn(Activity activity, ViewGroup container, AdPosition position)
   {
      boolean success = false;
      if (activity != null && container != null)
      {
         LayoutInflater inflater = activity.getLayoutInflater();
         int layout = this.getLayoutId();
         View view = null;

         // Only inflate banner view when it's enabled and in case the parent activity can provide the inflater.
         if (isEnabled() && inflater != null)
         {
            view = inflater.inflate(layout, null);
            if (view != null)
            {
               this.onInflated(activity, view);
            }
         }

         // Process stuff only when the view is valid.
         if (view != null)
         {
            // Add the view to the specified container.
            container.addView(view);

            // Depending on which position is set dismiss the layout at the specified time after displaying it.
            switch (position)
            {
               // Automatic slide-out is scheduled only while offline; otherwise the banner stays
               // in the container.
               case UP:
                  if (OfflineChecker.isOffline(activity))
                  {
                     Handler handler = new Handler();
                     // Moves the view up by its full height over 500 ms. The view and animation go
                     // to HideRunnable, posted 20000 ms (20 s) later on the calling thread's
                     // Looper.
                     TranslateAnimation anim = new TranslateAnimation(
                           TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                           TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                           TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                           TranslateAnimation.RELATIVE_TO_SELF, -1.f);
                     anim.setDuration(500);
                     anim.setInterpolator(new AccelerateInterpolator(1));
                     anim.setAnimationListener(new SlideAnimationListener(view));
                     handler.postDelayed(new HideRunnable(view, anim), 20000);
                  }
                  break;

               case DOWN:
                  if (OfflineChecker.isOffline(activity))
                  {
                     Handler handler = new Handler();
                     // Same as UP, but slides down by the view's full height.
                     TranslateAnimation anim = new TranslateAnimation(
                           TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                           TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                           TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                           TranslateAnimation.RELATIVE_TO_SELF, 1.f);
                     anim.setDuration(500);
                     anim.setInterpolator(new AccelerateInterpolator(1));
                     anim.setAnimationListener(new SlideAnimationListener(view));
                     handler.postDelayed(new HideRunnable(view, anim), 20000);
                  }
                  break;

               default:
                  break;
            }

            success = true;
         }
      }

      return success;
   }

   /**
    * Subclass hooks; the base class does nothing in any of them.
    */
   protected void onDismissed(Activity activity)
   {
      // Do nothing.
   }

   protected void onShown(Activity activity)
   {
      // Do nothing.
   }

   protected void onHidden(Activity activity)
   {
      // Do nothing.
   }
}
