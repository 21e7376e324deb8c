/*
 * Server thumbnail source whose fetch calls uploadLocalFile on CloudFileApiClientImpl from the app
 * config. It passes the disk id from the preference manager and the subclass's device id, parent
 * id and sub path, along with the caller's local path and thumbnail URL.
 */
package app.image.source;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.api.request.OperationResult;
import app.cloud.files.api.CloudFileApiClientImpl;
import app.di.activities.AppComponent;

public abstract class PreferenceImageSource extends ServerThumbnailSource {

    public abstract long getDeviceId();

    public abstract long getParentId();

    @Override
    public OperationResult fetch(String localPath, String thumbnailUrl) {
        return ((CloudFileApiClientImpl) ((AppComponent) CloudApplication.getInstance().getPreferences()).getAppConfig()).uploadLocalFile(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), localPath, getDeviceId(), thumbnailUrl, getParentId(), getSubPath(), 0, 0, null);
    }
}
