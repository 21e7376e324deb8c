package app.auth2

/**
 * 푸시 수신 시 로그서버로 전달하는 타입.
 */
enum class StatType(val label: String) {
    /**
     * label, not the enum name, is sent to the log server; the two happen to match.
     */
    RECEIVE("RECEIVE"),         // 수신 시 결과 전송
    CLICK("CLICK")               // Click 시 전송
}
