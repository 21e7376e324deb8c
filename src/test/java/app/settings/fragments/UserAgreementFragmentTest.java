package app.settings.fragments;

import static app.ui.secondstep.AppLockSettingTest.slide;
import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import app.autosave.dialog.AutoUploadPagesTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** More → App info → Terms of service: the page's two rows are worded and open the terms of service and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementFragmentTest {

    @Test
    public void theTermsRowsAreWordedAndOpenTheTermsAndThePolicy() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("terms-rows");
        tap(home.findViewById(R.id.etc));
        View appInfo = home.findViewById(R.id.etc_button_app_info);
        appInfo.requestRectangleOnScreen(new Rect(0, 0, appInfo.getWidth(), appInfo.getHeight()), true);   // scrolled to
        tap(appInfo);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        tap(settings.getCurrentPageFragment().getView().findViewById(R.id.tv_fragment_app_info_user_agreement_menu_user_agreement));
        slide(settings);
        UserAgreementFragment terms = (UserAgreementFragment) settings.getCurrentPageFragment();

        tap(AutoUploadPagesTest.worded(terms, R.string.setting_agreement_service));
        slide(settings);
        assertTrue(settings.getCurrentPageFragment() instanceof TermsServiceFragment);
        settings.onBackPressed();
        slide(settings);
        tap(AutoUploadPagesTest.worded(terms, R.string.setting_policy_private));
        slide(settings);
        assertTrue(settings.getCurrentPageFragment() instanceof PrivacyPolicyFragment);
    }
}
