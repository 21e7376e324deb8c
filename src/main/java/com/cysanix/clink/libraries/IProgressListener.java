package com.cysanix.clink.libraries;

/**
 * Receives progress, completion and error events. ProgressNotifier sends onProcess only when the
 * percent changes, except for its fixed-percent overloads.
 */
public interface IProgressListener {
    /**
     * onProcess
     *	일반적으로 백업/복원 항목의 진행상태를 알려줌
     * @param componentId
     * @param type
     * @param current
     * @param total
     * @param percent
     */
    void onProcess(UDM.COMPONENT_ID componentId, UDM.PROGRESS_TYPE type, long current, long total,
                   int percent);

    /**
     * onComplete
     *	백업/복원 완료시 백업/복원된 item list 결과를 전달함
     * @param componentId
     * @param type
     * @param items
     */
    void onComplete(UDM.COMPONENT_ID componentId, UDM.PROGRESS_TYPE type, ComponentItems items);

    /**
     * onError
     *	항목별 에러시 전달, 페이지 단위 에러시 전달
     * @param componentId
     * @param type
     * @param resultCode
     * @param message
     * @param errType
     */
    void onError(UDM.COMPONENT_ID componentId, UDM.PROGRESS_TYPE type, UDM.RESULT_CODE resultCode,
                 String message, int errType);

    /**
     * onError
     *	컨포넌트 처리부분 실패시 전달
     * @param componentId
     * @param type
     * @param resultCode
     * @param message
     */
    void onError(UDM.COMPONENT_ID componentId, UDM.PROGRESS_TYPE type, UDM.RESULT_CODE resultCode,
                 String message);

}
