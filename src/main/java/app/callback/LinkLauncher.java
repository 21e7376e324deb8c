package app.callback;

import android.content.Intent;
import android.net.Uri;

import com.skt.prod.cloud.activities.main.AuthActivity;

import app.util.UrlSpan;

/**
 * LinkLauncher is an implementation of the LinkListener interface, specifically
 * designed to handle different types of links (email, phone numbers, and URLs)
 * for a given activity. It leverages Android's intent system to launch
 * appropriate apps (mail client, dialer, browser) based on the type of link.
 */
public class LinkLauncher implements UrlSpan.LinkListener {

    /**
     * All three methods start the intent from this activity. If no installed app handles it,
     * startActivity throws ActivityNotFoundException, and nothing here catches it.
     */
    public final AuthActivity activity;

    public LinkLauncher(AuthActivity activity) {
        this.activity = activity;
    }

    /**
     * Launches the default email client to send an email to the provided address.
     * @param address The email address to which the email will be sent.
     */
    public void sendMail(String address) {
        // Create an intent to open a mail client
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        // Set the necessary flags to start the activity even from outside an activity context
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Start the email client app
        activity.startActivity(intent);
    }

    /**
     * Launches the default dialer to initiate a phone call to the provided number.
     * @param number The phone number to dial.
     */
    public void dial(String number) {
        // Create an intent to open the dialer with the provided phone number
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Set the necessary flags to start the activity even from outside an activity context
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Start the dialer app
        activity.startActivity(intent);
    }

    /**
     * Opens the provided URL in a web browser.
     * @param url The URL to open in the browser.
     */
    public void openUrl(String url) {
        // Create an intent to open the web browser with the provided URL
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Set the necessary flags to start the activity even from outside an activity context
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Start the browser app
        activity.startActivity(intent);
    }
}
