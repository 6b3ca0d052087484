package com.mivorio.dev128364.app130095;

import android.view.View;

/**
 * Shares the stored note text when the view is tapped.
 */
final class ContactNoteClickListener implements View.OnClickListener
{
   final Contact1619 contact;
   final String value;

   ContactNoteClickListener(Contact1619 contactActivity, String note)
   {
      this.contact = contactActivity;
      this.value = note;
   }

   @Override
   public final void onClick(View v)
   {
      ContactActions.share(this.contact, this.value, "");
   }
}
