/*
 * When the SMS retriever task fails, this listener replaces the fragment's verifyTask with a new
 * SmsAuthVerifyTask and calls stopAndReturn on it. requestVerify makes the same call right after
 * building its task.
 */
package app.settings.fragments;

import com.google.android.gms.tasks.OnFailureListener;

public class SmsAuthFailureListener implements OnFailureListener {
    public final SmsAuthFragment fragment;

    public SmsAuthFailureListener(SmsAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override // e.c.a.a.l.d
    public void onFailure(Exception exc) {
        SmsAuthFragment smsAuthFragment = this.fragment;
        smsAuthFragment.verifyTask = smsAuthFragment.new SmsAuthVerifyTask(null);
        this.fragment.verifyTask.stopAndReturn();
    }
}
