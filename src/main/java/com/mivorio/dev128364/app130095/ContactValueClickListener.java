/*
 * Click listener that dials the stored phone number through ContactActions.dial, passing along the
 * Contact1619 it was built with.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

final class ContactValueClickListener implements View.OnClickListener
{
   final Contact1619 contact;
   final String value;

   ContactValueClickListener(Contact1619 contactActivity, String phoneNo)
   {
      this.contact = contactActivity;
      this.value = phoneNo;
   }

   @Override
   public final void onClick(View v)
   {
      ContactActions.dial(this.contact, this.value);
   }
}
