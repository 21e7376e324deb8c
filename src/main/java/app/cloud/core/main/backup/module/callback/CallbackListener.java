package app.cloud.core.main.backup.module.callback;

/**
 * 콜백 함수 처리를 위한 콜백 목록
 *
 */
public interface CallbackListener<Type> {
    // region methods
    /**
     * 작업이 취소된 경우
     *
     * @param t 종류
     */
    public void onRemoved(Type t);

    /**
     * 작업이 재개 된 경우
     *
     * @param t 종류
     */
    public void onResumed(Type t);

    /**
     * 작업이 일시중지 된 경우
     *
     * @param t 종류
     */
    public void onPaused(Type t);

    /**
     * 작업이 대기 상태인 경우
     *
     * @param t 종류
     */
    public void onQueued(Type t);

    /**
     * 작업 진행 중인 경우
     *
     * @param t          종류
     * @param totalCount 진행 건수
     */
    public void onProgress(Type t, int totalCount);

    /**
     * 메시지 표시가 필요한 경우
     *
     * @param t          종류
     * @param totalCount 진행 건수
     * @param message    메시지
     */
    public void onMessage(Type t, int totalCount, String message);

    /**
     * 작업이 완료된 경우
     *
     * @param t 종류
     */
    public void onCompleted(Type t);

    /**
     * 작업이 실패한 경우
     *
     * @param t 종류
     */
    public void onFailed(Type t);

    /**
     * 모든 작업이 완료된 경우
     */
    public void onFinished();
    // endregion methods
}
