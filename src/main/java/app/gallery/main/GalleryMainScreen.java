package app.gallery.main;

import com.skt.prod.cloud.business.transfer.TransferManager;

/**
 * What the gallery main screen offers to the transfer tasks: a transfer callback told the offset
 * of the item whose upload or download progressed.
 */
public interface GalleryMainScreen {

    interface TransferItemListener extends TransferManager.TransferCallback {
        void onTransferItem(long offset);
    }
}
