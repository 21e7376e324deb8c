package app.transfer.mapping

import android.media.MediaExtractor

class SeekAction(
    val player: TexturePlayer,
    private val fromStart: Boolean,
    private val positionUs: Long
) : Function0<Unit> {

    /**
     * Audio seeks to the video's actual sync-frame time rather than positionUs, keeping both
     * tracks aligned.
     */
    override fun invoke() {
        if (fromStart) player.startCodecs()
        else player.dropAllPendingFrames()

        // · 3-3) 비디오(primary) extractor가 원하는 위치로 이동
        player.videoExtractor.seekTo(positionUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        // · 3-4) 오디오(secondary) extractor는 비디오 위치로 동기화
        player.audioExtractor.seekTo(player.videoExtractor.sampleTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

        // Seek 이후 EOS 플래그 초기화
        player.videoInputEnded = false
        // Clearing both flags lets feeding resume after a seek that follows end of stream.
        player.audioInputEnded = false
    }
}
