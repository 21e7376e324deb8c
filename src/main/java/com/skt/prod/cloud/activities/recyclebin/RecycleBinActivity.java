/*
 * Hosts a pager whose first page is a TrashFragment, configured by a page code that arrives in the
 * launch intent. The two static launchers store the code under "EXTRA_PAGE_CODE". onCreate copies
 * it into pageCode, and createFirstPage passes it on under "arg_page_code". While the screen is
 * resumed, a broadcast receiver is registered with the transfer filter, and on each event it hands
 * back the current page fragment if that page is a Callback.
 */
package com.skt.prod.cloud.activities.recyclebin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;

import e.a.a.b.a.support.BroadcastManager;
import app.base.activity.PagerFragment;
import app.base.activity.Titled;
import app.ui.base.list.BaseFragment;
import app.notification.SnackbarReceiver;
import app.callback.Callback;
import app.cloud.selection.FileSupplier;
import app.trash.ui.TrashFragment;

import java.util.ArrayList;

import app.common.CollectionUtil;

public class RecycleBinActivity extends PagerFragment implements FileSupplier {
   
   /**
    * Filled from the intent extra in onCreate. It is null when the extra is absent.
    */
   public String pageCode;
   
   public static void launchTrashcan(Activity activity) {
      Intent intent = new Intent(activity, RecycleBinActivity.class);
      // This launcher always uses the fixed page code "manage.trashcan". It starts the activity
      // without expecting a result.
      intent.putExtra("EXTRA_PAGE_CODE", "manage.trashcan");
      activity.startActivity(intent);
   }
   
   /**
    * The caller chooses the page code, and the result is delivered back to the given fragment
    * under requestCode.
    */
   public static void launchForResult(Fragment fragment, String pageCode, int requestCode) {
      Intent intent = new Intent(fragment.requireContext(), RecycleBinActivity.class);
      intent.putExtra("EXTRA_PAGE_CODE", pageCode);
      fragment.startActivityForResult(intent, requestCode);
   }
   
   @Override
   public BaseFragment createPage(int position, Titled item) {
      FileData fileData = (FileData)item;
      return createDefaultFragment();
   }
   
   @Override
   public BaseFragment createFirstPage() {
      String pageCode = this.pageCode;
      TrashFragment fragment = new TrashFragment();
      Bundle args = new Bundle();
      // The fragment reads its own key "arg_page_code", which differs from the intent key
      // "EXTRA_PAGE_CODE".
      args.putString("arg_page_code", pageCode);
      fragment.setArguments(args);
      return fragment;
   }
   
   public BaseFragment createDefaultFragment() {
      return null;
   }
   
   @Override
   public void setupActionBar(TActionBar actionBar) {
      actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
      actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
      // Uses the same white background and gray title as the settings screens, but also drops the
      // bottom divider.
      removeActionBarBottomLine();
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.pageCode = this.getIntent().getStringExtra("EXTRA_PAGE_CODE");
   }
   
   @Override
   public void onPause() {
      // The receiver is unregistered before super.onPause, so no events reach a paused screen.
      this.registerEventListener(false);
      super.onPause();
   }
   
   @Override
   public void onResume() {
      super.onResume();
      this.registerEventListener(true);
   }
   
   /**
    * A non-null value means a receiver is currently registered. This field acts as the
    * registration flag.
    */
   public SnackbarReceiver fragmentProvider;
   
   // Registers the receiver while the screen is shown and removes it when it is paused.
   public final void registerEventListener(boolean register) {
      if(register) {
         // A receiver that is already registered is kept, so a repeated onResume without a pause
         // does not register a second one.
         if(fragmentProvider == null) {
            fragmentProvider = new SnackbarReceiver() {
               @Override
               public Callback getSnackbar() {
                  // The page is resolved on every event rather than captured once, so the receiver
                  // follows page changes. It yields null when the current page does not implement
                  // Callback.
                  BaseFragment fragment = RecycleBinActivity.this.getCurrentPageFragment();
                  return fragment instanceof Callback? (Callback)fragment : null;
               }
            };
            BroadcastManager.getInstance(CloudApplication.getInstance()).register(fragmentProvider, CollectionUtil.getTransferFilter());
         }
      }else{
         if(fragmentProvider != null) {
            BroadcastManager.getInstance(CloudApplication.getInstance()).unregister(fragmentProvider);
            // Clearing the field lets the next onResume create and register a fresh receiver.
            fragmentProvider = null;
         }
      }
   }
   
   @Override
   public ArrayList<FileData> getSelectedFiles() {
      return null;
   }
}
