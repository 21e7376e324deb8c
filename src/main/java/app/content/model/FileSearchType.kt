package app.content.model

import android.content.Context
import com.skt.prod.cloud.R

/**
 * File categories, each with the numeric type code it uses and a localized title. ALL uses -1
 * rather than a positive code.
 */
enum class FileSearchType(val typeCode: Int) {
    ALL(-1),           /* 전체 */
    IMAGE(1),       /* 사진 */
    AUDIO(2),       /* 음악 */
    VIDEO(3),       /* 동영상 */
    DOC(4),          /* 문서 */
    ETC(5);          /* 기타 */

    /**
     * ETC has no case of its own and falls to the else branch, so any constant added later without
     * a case would also get the "etc" title.
     */
    fun getTitle(context: Context): String {
        return when (this) {
            ALL -> context.getString(R.string.setting_auto_start_all)
            IMAGE -> context.getString(R.string.common_photo)
            AUDIO -> context.getString(R.string.common_audio)
            VIDEO -> context.getString(R.string.common_video)
            DOC -> context.getString(R.string.common_document)
            else -> context.getString(R.string.common_etc)
        }
    }

}
