package app.core.kit.cloud.api.service.hidden;

import app.hidden.api.CheckHiddenDiskApi;
import app.hidden.api.CreateHiddenDiskApi;
import app.hidden.api.EnterHiddenDiskApi;
import app.hidden.api.RequestMailVerificationApi;
import app.api.request.OperationResult;
import app.net.task.ApiResult;

/**
 * Runs the hidden-disk requests (app.hidden.api) on the calling thread and wraps their outcome.
 */
public class HiddenApiImpl implements HiddenApi {

    private static ApiResult statusOf(ApiResult response) {
        return response != null ? response : new ApiResult(101, null);
    }

    @Override
    public StatusResult checkHiddenDisk() {
        CheckHiddenDiskApi api = new CheckHiddenDiskApi();
        api.run();
        ApiResult status = statusOf(api.response);
        return new StatusResult(status, status.code == 0 && api.hidden);
    }

    @Override
    public CreateResult createHiddenDisk(String passwordHash) {
        CreateHiddenDiskApi api = new CreateHiddenDiskApi(passwordHash);
        api.run();
        ApiResult status = statusOf(api.response);
        return new CreateResult(status, status.code == 0 ? api.hiddenDisk : null);
    }

    @Override
    public EnterResult enterHiddenDisk(String passwordHash) {
        EnterHiddenDiskApi api = new EnterHiddenDiskApi(passwordHash);
        api.run();
        ApiResult status = statusOf(api.response);
        return new EnterResult(status, status.code == 0 ? api.hiddenDisk : null,
                api.remainPasswordCount, api.emailEnabled);
    }

    @Override
    public OperationResult requestMailVerification() {
        RequestMailVerificationApi api = new RequestMailVerificationApi();
        api.run();
        return new OperationResult(statusOf(api.response));
    }
}
