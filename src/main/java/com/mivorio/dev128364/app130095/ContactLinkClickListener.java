/*
 * Click listener that hands the stored link to ContactActions.openUrl with its Contact1619; unlike
 * ContactUrlClickListener, it does not catch ActivityNotFoundException.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

/**
 * Opens the stored link when the view is tapped.
 */
final class ContactLinkClickListener implements View.OnClickListener
{
   final Contact1619 contact;
   final String value;

   ContactLinkClickListener(Contact1619 contactActivity, String link)
   {
      this.contact = contactActivity;
      this.value = link;
   }

   @Override
   public final void onClick(View v)
   {
      ContactActions.openUrl(this.contact, this.value);
   }
}
