/*
 * Taps each row of Contact1619 and inspects the intent it would start, as Robolectric records it,
 * without launching anything. The expected data strings are in percent-encoded form. The last test
 * makes every start fail to check the toast shown when no app can open a link.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest
{
    /**
     * JUnit builds a new test instance per test, so every test gets its own set-up activity.
     */
    private final Contact1619 contact = Robolectric.buildActivity(Contact1619.class).setup().get();

    private Intent tap(int id)
    {
        contact.findViewById(id).performClick();
        // Takes the recorded intent off Robolectric's list; it is null if the click started
        // nothing.
        return shadowOf(contact).getNextStartedActivity();
    }

    @Test
    public void eachRowStartsItsIntent()
    {
        assertEquals("mailto:info%40example.com", tap(R.id.contact_email).getDataString());
        Intent dial = tap(R.id.contact_phone_label);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:%2B1%20555%200100", dial.getDataString());
        assertEquals(Intent.ACTION_DIAL, tap(R.id.contact_phone).getAction());
        Intent link = tap(R.id.contact_link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/", link.getDataString());
        assertEquals("https://www.example.com/contact", tap(R.id.contact_url).getDataString());
        // The note row starts an intent that carries the text intent in EXTRA_INTENT, as a chooser
        // does.
        Intent note = tap(R.id.contact_note).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("We answer within one working day.", note.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendingWithNoSubjectMailsTheBodyTextAsSubjectAndText()
    {
        // With no subject entered, the body text is used as both the subject and the text.
        Intent mail = tap(R.id.contact_send);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info%40example.com", mail.getDataString());
        assertEquals("Hello, I would like to know more.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello, I would like to know more.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aUrlNoAppCanOpenShowsAToast()
    {
        // Makes startActivity throw when no activity resolves the intent, so the screen must catch
        // that failure and show its message.
        shadowOf(contact.getApplication()).checkActivities(true);
        contact.findViewById(R.id.contact_url).performClick();
        assertEquals(contact.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }
}
