/*
 * Decryption task for a typed password. It shows a cancellable loading dialog and, on success,
 * opens the decrypted item alone through openItemInList. On error it toasts the code and, unless
 * the code is 51224, shows the password prompt again; finishCallback is then called.
 */
package app.evtano;

import androidx.core.os.CancellationSignal;
import android.content.DialogInterface;

import com.skt.prod.cloud.R;

import app.net.task.ApiResult;
import app.toast.CloudToast;

import java.util.ArrayList;

/**
 * 입력한 비밀번호로 암호화 해제를 요청하는 Task.
 */
public class PasswordDecryptTask extends FileOpener.DecryptTask {
    /**
     * This signal is distinct from the opener's cancelSignal. Cancelling the loading dialog sets
     * it, and both result handlers then return without doing anything.
     */
    public final CancellationSignal cancelSignal;
    public final ExecutableItem promptItem;
    public final FileOpener owner;

    public PasswordDecryptTask(final FileOpener owner, final ExecutableItem decrypting, final String password, final CancellationSignal cancelSignal, final ExecutableItem item) {
        owner.super(decrypting, password);
        this.owner = owner;
        this.cancelSignal = cancelSignal;
        this.promptItem = item;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        owner.activity.showLoading(R.string.file_progress_decrypt, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSignal.cancel();
            }
        });
    }

    @Override
    public void onDecrypted(ExecutableItem decrypted) {
        if (cancelSignal.isCanceled()) {
            return;
        }

        // The dialog is only dismissed while the activity is alive.
        if (owner.activity.isFinishingOrDestroyed() == false) {
            owner.activity.dismissLoadingDialog();
        }

        ArrayList<ExecutableItem> decryptedList = new ArrayList<ExecutableItem>();
        decryptedList.add(decrypted);

        owner.openItemInList(decryptedList, decrypted);
    }

    @Override
    public void onDecryptError(ApiResult result) {
        if (cancelSignal.isCanceled()) {
            return;
        }

        if (owner.activity.isFinishingOrDestroyed() == false) {
            owner.activity.dismissLoadingDialog();
        }

        // Code 51224 is reported as error 51211 with the server message, and the flow ends without
        // a new prompt.
        if (result.code == 51224) {
            CloudToast.showErrorCode(51211, result.message);

        } else {
            CloudToast.showErrorCode(result.code, result.message);
            owner.promptPassword(promptItem);
        }

        owner.finishCallback.onFinished();
    }
}
