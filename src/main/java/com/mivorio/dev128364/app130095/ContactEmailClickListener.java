/*
 * Click listener that starts an email to the stored address through ContactActions.sendEmail, with
 * empty subject and body, from its Contact1619.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

final class ContactEmailClickListener implements View.OnClickListener
{
   final Contact1619 contact;
   final String value;

   ContactEmailClickListener(Contact1619 contactActivity, String email)
   {
      this.contact = contactActivity;
      this.value = email;
   }

   @Override
   public final void onClick(View v)
   {
      ContactActions.sendEmail(this.contact, this.value, "", "");
   }
}
