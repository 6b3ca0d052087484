/*
 * Click listener that sends a message whose body is HTML converted to plain text. It emails the
 * stored address when one is set and otherwise shares the text through ContactActions.share.
 */
package com.mivorio.dev128364.app130095;

import android.text.Html;
import android.view.View;

final class ContactSendClickListener implements View.OnClickListener
{
   final Contact1619 contact;
   final String subject;
   final String body;
   final String address;

   ContactSendClickListener(Contact1619 contactActivity, String subject, String body, String address)
   {
      this.contact = contactActivity;
      this.subject = subject;
      this.body = body;
      this.address = address;
   }

   @Override
   public final void onClick(View v)
   {
      String subject = this.subject;
      // An empty subject falls back to the body's plain text, so with subject "" and body
      // "<b>Hi</b>" the subject becomes "Hi".
      if (subject.equals(""))
      {
         subject = Html.fromHtml(this.body).toString();
      }

      // Use the address when one is given, otherwise the plain body text.
      if (!this.address.equals(""))
      {
         ContactActions.sendEmail(this.contact, this.address, subject, Html.fromHtml(this.body).toString());
      }
      else
      {
         ContactActions.share(this.contact, Html.fromHtml(this.body).toString(), subject);
      }
   }
}
