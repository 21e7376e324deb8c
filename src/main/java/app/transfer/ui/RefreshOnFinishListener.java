package app.transfer.ui;

import app.evtano.FileOpener;

/**
 * Hides the progress once the file opener finishes.
 */
public class RefreshOnFinishListener implements FileOpener.FinishCallback {
    
    /**
     * Hides the progress that handleTransferAction showed, once the opener finishes.
     */
    public final TransferActionHandler host;

    public RefreshOnFinishListener(TransferActionHandler host) {
        this.host = host;
    }

    @Override
    public void onFinished() {
        host.fragment.unregisterFromActivity();
    }
}
