package app.ui.photo.viewmodel;

import androidx.lifecycle.ViewModel;
import app.api.service.user.UserApi;
import app.core.AppPreferences;

/**
 * The view model of the photo screens: the user API and the preferences. The component keys it by
 * its class in the view model map.
 */
public class PhotoViewModel extends ViewModel {
    public final UserApi userApi;
    public final AppPreferences appPreferences;

    public PhotoViewModel(UserApi userApi, AppPreferences appPreferences) {
        this.userApi = userApi;
        this.appPreferences = appPreferences;
    }
}
