package app.util;

import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.util3.CancelableTask;

/**
 * API 결과를 갖는 일반적인 Task의 처리를 위해 CancelableTask의 결과를 OperationResult의 Subclass로 두고 
 * 	1) onSuccess() : 결과의 ApiResult 코드가 0(Success)인 경우 호출
 *	2) onStatus() : 결과의 ApiResult 코드가 0이 아닌 경우 호출
 * 으로 나누어 데이터 처리를 담당한다.
 *
 * @param <Result> OperationResult의 Subclass
 */
public abstract class ResultTask<Result extends OperationResult> extends CancelableTask<Void, Void, Result> {

	@Override
	public void onPostExecute(Result result) {

		super.onPostExecute(result);

		if (result.result.code == 0) {
			onSuccess(result);
		}
		else {
			onStatus(result.result);
		}
	}

	/**
	 * API 처리 결과가 성공이면 실행
	 *
	 * @param result
	 */
	public void onSuccess(Result result) {
	}

	/**
	 * API 처리 결과에서 상태 확인
	 *
	 * @param result
	 */
	public void onStatus(ApiResult result) {

		onErrorCode(result.code);
	}

	/**
	 * API 처리 결과가 실패이면 실행
	 *
	 * @param code
	 */
	public void onErrorCode(int code) {
	}
}
