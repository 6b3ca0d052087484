/*
 * Click listener that opens the stored URL through ContactActions.openUrl. When no installed app
 * can handle it, a short toast is shown and the exception goes no further.
 */
package com.mivorio.dev128364.app130095;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

final class ContactUrlClickListener implements View.OnClickListener
{
   final Contact1619 contact;
   final String value;

   ContactUrlClickListener(Contact1619 contactActivity, String url)
   {
      this.contact = contactActivity;
      this.value = url;
   }

   @Override
   public final void onClick(View v)
   {
      try
      {
         ContactActions.openUrl(this.contact, this.value);
      }
      catch (ActivityNotFoundException ex)
      {
         Toast.makeText(contact, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }
   }
}
