package app.transfer.ui;

import app.evtano.FileOpener;

/**
 * Hides the progress once the file opener finishes.
 */
public class ReloadOnFinishListener implements FileOpener.FinishCallback {
    
    /**
     * Hides the progress that startTransfer showed, once the opener finishes.
     */
    public final TransferStartListener host;

    public ReloadOnFinishListener(TransferStartListener host) {
        this.host = host;
    }

    @Override
    public void onFinished() {
        host.fragment.unregisterFromActivity();
    }
}
