/*
 * The host's stand-in for the SMS retriever of Google Play services (robolectric.properties names
 * this shadow): a phone's Play services answer every startSmsRetriever with success and then wait
 * for the SMS. On the host, Robolectric binds the retriever's service with a null binder, which
 * the library reports once as API_UNAVAILABLE while its client stays "connecting", so every later
 * start was queued behind it and never answered. The shadowed class is the client that
 * SmsRetriever.getClient makes (play-services-auth-api-phone 18.0.1).
 */
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.auth-api-phone.zzab")
public class ShadowSmsRetrieverClient {

    @Implementation
    protected Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
