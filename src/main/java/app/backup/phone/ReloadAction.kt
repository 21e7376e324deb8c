/*
 * Applies a phone list result to the parent live data, marks loading as finished and then runs the
 * optional completion callback.
 */
package app.backup.phone

import app.cloud.phone.PhoneApi.PhoneListResult
import app.util2.ValidatorUtil

internal class ReloadAction constructor(
    private val parentHolder: PhoneDataViewModel.PhoneDataLiveData,
    private val onComplete: (() -> Unit)?,
    private val item: PhoneListResult,
) : Function1<PhoneDataViewModel.PhoneDataLiveData, Unit> {

    override fun invoke(holder: PhoneDataViewModel.PhoneDataLiveData) {
        val current = parentHolder.value

        // A code of 0 always stores the result. A nonzero code is stored only when ValidatorUtil
        // finds the current phone list empty.
        if (item.result.code != 0 && !ValidatorUtil.isEmptyList(current?.phones)) {
            // 실패인 경우 기존의 정상 값이 있는 경우 무시
        } else {
            parentHolder.setResult(item)
        }

        parentHolder.setLoading(false)

        onComplete?.invoke()
    }
}
