/*
 * Restarts decoding: drops pending frames, releases and recreates the video decoder from the
 * player's MIME, stops audio, then posts a play-button update to the main handler.
 */
package app.transfer.mapping

import android.media.MediaCodec

class DecoderRestartAction(
    val player: TexturePlayer
) : Function0<Unit> {
    override fun invoke() {
        // 이전 프레임 드롭
        player.dropAllPendingFrames()
        // 디코더 재시작
        player.videoCodec.stop()
        player.videoCodec.release()
        player.videoCodec =
            MediaCodec.createDecoderByType(player.videoMime)
        // 오디오 트랙 정지
        player.audioCodec?.stop()
        player.audioTrack?.stop()
        player.mainHandler.post(ShowPlayButtonOnUiRunnable(this))
    }
}
