/*
 * Background task that pauses every transfer in the listener's fragment scope. It disables the
 * pause button before starting and refreshes the bottom menu after finishing, so the button's
 * enabled state and label follow the fragment's counters.
 */
package app.transfer.ui;

import app.util3.CancelableTask;

public class PauseTransferTask extends CancelableTask<Void, Void, Void> {
    private final PauseButtonClickListener listener;

    public PauseTransferTask(PauseButtonClickListener pauseButtonClickListener) {
        this.listener = pauseButtonClickListener;
    }

    @Override
    public Void doInBackground(Void... param) {
        try {
            // An interruption is caught and ignored, and the task returns null either way.
            this.listener.fragment.transferManager.pauseAll(this.listener.fragment.getTransferScope());
        } catch (InterruptedException e) {
        }
        return null;
    }

    @Override // app.util3.CancelableTask
    protected void onPreExecute() {
        super.onPreExecute();
        // Disabled so repeated taps can't start more pause tasks; updateBottomMenu later sets the
        // button's state again.
        this.listener.view.setEnabled(false);
    }

    @Override // app.util3.CancelableTask
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.listener.fragment.updateBottomMenu();
    }
}
