package app.evtano;

import app.share.target.ShareTargetList;

/**
 * Hands the app picked in a ShareTargetList back to the screen that asked for it.
 */
public class FileShareController {

    /** The screen that opens the chosen app with the file. */
    public interface Owner {
        void onShareTargetSelected(String packageName);
    }

    /** The ShareTargetList listener that forwards the chosen package to its owner. */
    public static class ShareTargetOwner implements ShareTargetList.ShareListener {
        public final Owner owner;

        public ShareTargetOwner(Owner owner) {
            this.owner = owner;
        }
    }
}
