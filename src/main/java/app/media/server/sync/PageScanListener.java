package app.media.server.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.os.CancellationSignal;

/**
 * Receives one scan request. mediaHash may be null, but the callback never is.
 */
public interface PageScanListener {

    /**
     * Scans local documents.
     *
     * @param mediaHash    A media hash.
     * @param taskCallback The signal for checking cancellation from upper layer.
     */
    void onDocument(@Nullable String mediaHash, @NonNull CancellationSignal taskCallback);

}
