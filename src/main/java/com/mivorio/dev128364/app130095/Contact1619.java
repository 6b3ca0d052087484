/*
 * Builds the contact screen. It styles the action bar when there is one, then wires each layout
 * row to a click listener that holds the text the row acts on. The phone string serves both the
 * label row and the value row. The send body is shown as HTML and also handed unchanged to the
 * send listener. The options menu is the shared one, and items it does not handle fall through to
 * the base class.
 */
package com.mivorio.dev128364.app130095;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The contact page: an email address, a phone number, a link, a web address, a note and a send
 * form. Tapping a row starts the matching intent through ContactActions.
 */
public class Contact1619 extends SherlockActivity
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.contact1619);
      ActionBar actionBar = getSupportActionBar();
      // getSupportActionBar can return null, and the styling is then skipped rather than failing.
      if (actionBar != null)
      {
         ActionBarHelper.setupActionBar(actionBar, false, new StyleHelper().getStyle(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getThemeId(this));
      }

      String phone = getString(R.string.Contact1619_phone);
      String body = getString(R.string.Contact1619_send_body);
      findViewById(R.id.contact_email).setOnClickListener(new ContactEmailClickListener(this, getString(R.string.Contact1619_email)));
      findViewById(R.id.contact_phone_label).setOnClickListener(new ContactLabelClickListener(this, phone));
      findViewById(R.id.contact_phone).setOnClickListener(new ContactValueClickListener(this, phone));
      findViewById(R.id.contact_link).setOnClickListener(new ContactLinkClickListener(this, getString(R.string.Contact1619_link)));
      findViewById(R.id.contact_url).setOnClickListener(new ContactUrlClickListener(this, getString(R.string.Contact1619_url)));
      findViewById(R.id.contact_note).setOnClickListener(new ContactNoteClickListener(this, getString(R.string.Contact1619_note)));
      ((TextView) findViewById(R.id.contact_send_body)).setText(Html.fromHtml(body));
      findViewById(R.id.contact_send).setOnClickListener(new ContactSendClickListener(this,
            getString(R.string.Contact1619_send_subject), body, getString(R.string.Contact1619_send_address)));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu, false);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // When handleMenuItem returns true, the call stops there; otherwise the base class decides.
      return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   }
}
