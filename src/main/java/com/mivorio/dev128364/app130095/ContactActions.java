/*
 * Wraps each contact action in one intent and starts it from the given context. Dial and email
 * build tel: and mailto: URIs, and share goes through a chooser. The two URL methods differ only
 * in the screen that shows the page: any app that views it, or this app's Custompage72106.
 */
package com.mivorio.dev128364.app130095;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the intents behind the contact rows and the tweet links. Each lets
 * ActivityNotFoundException out, so the caller can fall back.
 */
public final class ContactActions
{
    private ContactActions()
    {
    }

    public static void dial(Context context, String number) throws ActivityNotFoundException
    {
        // Uri.encode escapes characters such as '#' or spaces so the whole number stays in the
        // tel: URI. ACTION_DIAL only fills in the dialer and places no call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    public static void sendEmail(Context context, String to, String subject, String body) throws ActivityNotFoundException
    {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle that scheme; subject and
        // text travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }

    public static void share(Context context, String text, String subject) throws ActivityNotFoundException
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lists every app that takes text/plain and uses the subject as its title.
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /** Opens the address in whichever app views it (a browser for web addresses). */
    public static void openUrl(Context context, String url) throws ActivityNotFoundException
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the address in the app's own web view screen. */
    public static void openInWebView(Context context, String url) throws ActivityNotFoundException
    {
        // The explicit class pins the target to Custompage72106, which reads the address back
        // through getData().
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, Custompage72106.class));
    }
}
