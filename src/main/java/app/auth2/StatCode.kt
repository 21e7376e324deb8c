package app.auth2

/**
 * 푸시 수신 시 로그서버로 전달하는 결과 값 Code.
 */
enum class StatCode(val code: Long) {
    /**
     * code is the number sent to the log server. Success is 0 and failures use 100xx.
     */
    SUCCESS(0),                     /* 성공  */
    FAILURE_BY_SETTING(10001),      /* 실패(설정) */
    FAILURE_BY_AUTH(10002),         /* 실패(인증) */
    FAILURE_BY_UNKNOWN(10009)       /* 미확인 오류*/
}
