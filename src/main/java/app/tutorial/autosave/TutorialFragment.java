/*
 * Runs the auto-save tutorial screen. onViewCreated finds four setting switches and attaches
 * listeners. The three auto-save switches log taps and show or hide the 3G/LTE switch through
 * updateLteVisibility. Confirm leads to saveAndFinish, which turns the switch states into
 * preference writes and result extras, finishes the host activity with RESULT_OK and starts
 * uploads. Only enabled options are written, so unchecked switches leave existing preferences as
 * they were. The four view fields are set in onViewCreated, and the listeners and saveAndFinish
 * depend on them.
 */
package app.tutorial.autosave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.content.model.MediaType;
import app.ui.base.list.BaseFragment;
import app.upload.AutoUploadManager;
import app.util.Utilities;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

public class TutorialFragment extends BaseFragment
{
    public SettingItemView autoSaveImageSetting;
    public SettingItemView autoSaveVideoSetting;
    public SettingItemView lteAllowSetting;
    public SettingItemView autoSavePhoneDataSetting;

    public TutorialFragment()
    {

    }

    @Override
    public String getStatName()
    {
        // Every listener in this package logs its events under this stat name.
        return "tutorial.autoupload";
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.view_tutorial, container, false );
    }

    public static void confirmAndFinish( final TutorialFragment fragment )
    {
        fragment.saveAndFinish();
    }

    public final void saveAndFinish()
    {
        ( (StatManager) CloudApplication.getInstance().getNetworkService() ).logEvent( getStatName(), "complete", "tap" );

        Intent data = new Intent();
        // LTE counts only if its row is visible and switched on. If the row was hidden, the value
        // is ignored even when the switch is still checked: turn photo on, LTE on, then photo off,
        // and the row hides, so isLteAllowed is false.
        boolean isLteAllowed = lteAllowSetting.getVisibility() == View.VISIBLE && lteAllowSetting.isSwitchChecked();

        boolean isImageChecked = autoSaveImageSetting.isSwitchChecked();
        boolean isVideoChecked = autoSaveVideoSetting.isSwitchChecked();
        boolean isPhoneDataChecked = autoSavePhoneDataSetting.isSwitchChecked();

        // Whenever photo or video is selected, start type 2 is written before the individual photo
        // and video flags.
        if( isImageChecked || isVideoChecked )
        {
            ( (CloudPreferenceManager) CloudPreferenceManager.getInstance() ).setPhotoVideoAutoSaveStartType( 2 );

            if( isImageChecked )
            {
                ( (CloudPreferenceManager) CloudPreferenceManager.getInstance() ).setPhotoAutoSave( true );
                data.putExtra( "extra_image_auto_save_checked", true );
            }

            if( isVideoChecked )
            {
                ( (CloudPreferenceManager) CloudPreferenceManager.getInstance() ).setVideoAutoSave( true );
                data.putExtra( "extra_video_auto_save_checked", true );
            }
        }

        // The same condition as above, written with a non-short-circuit |; both operands are
        // already computed booleans, so the result is identical. LTE for photo and video is saved
        // only if one of them is on.
        if( isImageChecked | isVideoChecked )
            if( isLteAllowed )
                ( (CloudPreferenceManager) CloudPreferenceManager.getInstance() ).setAutoSaveOn3gLte( true );
        
        // Phone data has its own LTE flag. With only phone data and LTE on, setPhoneDataAutoSave
        // and setPhoneDataAutoSaveOn3gLte are written, but setAutoSaveOn3gLte is not.
        if (isPhoneDataChecked) {
            ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setPhoneDataAutoSave(true);
            data.putExtra("extra_phone_data_auto_save_checked", true);

            if (isLteAllowed)
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setPhoneDataAutoSaveOn3gLte(true);
        }

        final Activity activity = getActivity();

        // If the fragment is detached, no result is set and nothing is finished, but the
        // preferences above are already saved and the upload call below still runs.
        if( activity != null )
        {
            activity.setResult( Activity.RESULT_OK, data );
            activity.finish();
        }

        // Requests upload of these five media types whatever the switch choices were.
        AutoUploadManager.AutoUploadHolder.instance.uploadTypes( new MediaType[]{ MediaType.IMAGE, MediaType.VIDEO, MediaType.RECORDING, MediaType.MUSIC, MediaType.DOCUMENT } );
    }

    @Override
    public void onViewCreated( final View rootView, final Bundle savedInstanceState )
    {
        super.onViewCreated( rootView, savedInstanceState );

        autoSaveImageSetting = (SettingItemView) rootView.findViewById( R.id.siv_tutorial_auto_save_setting_image );
        // Each auto-save row is made visible here, whatever the layout declares.
        autoSaveImageSetting.setVisibility( View.VISIBLE );
        autoSaveImageSetting.setOnSwitchCheckedChangeListener( new AutoSaveImageListener( this ) );

        autoSaveVideoSetting = (SettingItemView) rootView.findViewById( R.id.siv_tutorial_auto_save_setting_video );
        autoSaveVideoSetting.setVisibility( View.VISIBLE );
        autoSaveVideoSetting.setOnSwitchCheckedChangeListener( new AutoSaveVideoListener( this ) );

        autoSavePhoneDataSetting = (SettingItemView) rootView.findViewById(R.id.siv_tutorial_auto_save_setting_phone_data);
        autoSavePhoneDataSetting.setVisibility(View.VISIBLE);
        autoSavePhoneDataSetting.setOnSwitchCheckedChangeListener(new AutoSavePhoneDataListener(this));

        lteAllowSetting = (SettingItemView) rootView.findViewById( R.id.siv_tutorial_auto_save_3g_or_lte_network_allow );

        // Without telephony the LTE row is removed and gets no listener; with telephony its
        // visibility changes only when updateLteVisibility runs after a toggle.
        if( Utilities.hasTelephony() )
            lteAllowSetting.setOnSwitchCheckedChangeListener( new LteAllowListener( this ) );
        else
            lteAllowSetting.setVisibility( View.GONE );

        View confirmView = rootView.findViewById( R.id.tv_tutorial_confirm );
        confirmView.setOnClickListener( new ConfirmClickListener( this ) );
    }

    public static void updateLteVisibility( final TutorialFragment fragment )
    {
        // Shows the LTE row only when the device has telephony and at least one of the three
        // auto-save switches is on; otherwise the row is set to GONE.
        if( Utilities.hasTelephony() &&
            ( fragment.autoSaveImageSetting.isSwitchChecked() ||
            fragment.autoSaveVideoSetting.isSwitchChecked() ||
            fragment.autoSavePhoneDataSetting.isSwitchChecked() ) )
            fragment.lteAllowSetting.setVisibility( View.VISIBLE );
        else
            fragment.lteAllowSetting.setVisibility( View.GONE );
    }
}
