package com.skt.prod.cloud.activities.setting;

import android.os.Bundle;

import app.base.activity.ToolbarBaseActivity;

@Deprecated
public class AutoSaveSettingActivity extends ToolbarBaseActivity {
   // Closes itself as soon as it is created.
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Finishes right after creation, so a launch shows nothing.
      finish();
   }
}
