package com.skt.prod.cloud.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The compose screen a default SMS app must offer. This app writes no messages: composing while it
 * holds the role (during a restore) leads to giving the role back instead.
 */
public class ComposeSmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent reset = new Intent(this, ResetDefaultSmsActivity.class);
        reset.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(reset);
        finish();
    }
}
