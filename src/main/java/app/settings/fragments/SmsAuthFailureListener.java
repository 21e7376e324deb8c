package app.settings.fragments;

import e.c.a.a.l.d;

public class SmsAuthFailureListener implements d {
    public final SmsAuthFragment fragment;

    public SmsAuthFailureListener(SmsAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override // e.c.a.a.l.d
    public void a(Exception exc) {
        SmsAuthFragment smsAuthFragment = this.fragment;
        smsAuthFragment.verifyTask = smsAuthFragment.new SmsAuthVerifyTask(null);
        this.fragment.verifyTask.stopAndReturn();
    }
}
