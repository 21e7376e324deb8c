/*
 * Holds the SmsAuthFragment whose onViewCreated installs this as the SMS receiver's listener.
 */
package app.settings.fragments;

import app.events.SmsReceiver2;

public class SmsRetrievedListener implements SmsReceiver2.SmsListener {
    public final SmsAuthFragment fragment;

    public SmsRetrievedListener(SmsAuthFragment fragment) {
        this.fragment = fragment;
    }
}
