/*
 * Shows the state of the latest phone-data backup in a header and passes its two taps to callbacks
 * that the owner sets. onFinishInflate must run before bind, because bind writes to the lateinit
 * child views it looks up. Each bind switches between an auto-saving state, with a spinning icon
 * and a disabled button, and an idle state that shows how long ago the last backup ran. It also
 * shows the auto-backup-off row when auto backup is off.
 */
package com.skt.prod.cloud.activities.phone.holder

import android.app.AlarmManager
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.backup.phone.LastBackupData
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView

class PhoneDataBackupHeaderView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * Kind 0 calls onAutoSettingOffButtonClicked and kind 1 calls onBackupButtonClicked. The
     * callbacks are read when the click happens, so assigning them after bind still takes effect,
     * and a null callback makes the click do nothing.
     */
    private class BackupHeaderClickListener(val kind: Int, val owner: PhoneDataBackupHeaderView) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (kind) {
                0 -> owner.onAutoSettingOffButtonClicked?.invoke()
                1 -> owner.onBackupButtonClicked?.invoke()
                else -> throw IllegalStateException()
            }
        }
    }

    var onAutoSettingOffButtonClicked: (() -> Unit)? = null
    var onBackupButtonClicked: (() -> Unit)? = null

    private lateinit var petNameTextView: TextView
    private lateinit var backupDateTextView: TextView
    private lateinit var backupButton: View
    private lateinit var autoSettingOffView: View
    private lateinit var autoSavingIcon: ImageRotateView
    private lateinit var recentView: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        petNameTextView = findViewById(R.id.tv_backup_pet_name)
        backupDateTextView = findViewById(R.id.tv_backup_date)
        backupButton = findViewById(R.id.tv_backup)
        autoSettingOffView = findViewById(R.id.ll_phone_data_auto_upload_off)
        autoSavingIcon = findViewById(R.id.iv_auto_saving_icon)
        recentView = findViewById(R.id.tv_backup_recent)
    }

    fun bind(resource: Resources, data: LastBackupData) {
        petNameTextView.text = data.petName
        if (data.autoSaving) {
            backupDateTextView.visibility = GONE
            recentView.text = resources.getString(R.string.phonedata_backup_progress_auto)
            recentView.setTextColor(ContextCompat.getColor(context, R.color.orange))
            autoSavingIcon.visibility = VISIBLE
            autoSavingIcon.startRotation()

            backupButton.isEnabled = false
        } else {
            backupDateTextView.visibility = VISIBLE

            recentView.setTextColor(ContextCompat.getColor(context, R.color.gray_16))
            recentView.text = resources.getString(R.string.phonedata_backup_recent_date)
            autoSavingIcon.visibility = INVISIBLE
            autoSavingIcon.stopRotation()

            // A backupDate of 0 means no backup exists.
            if (data.backupDate == 0L) {
                // never
                backupDateTextView.text = resource.getString(R.string.phonedata_backup_time_none)
            } else {
                val interval = System.currentTimeMillis() - data.backupDate
                // INTERVAL_DAY is 86,400,000 ms, so an interval under 10 minutes reads as now,
                // under an hour as whole minutes, under a day as whole hours, and otherwise as
                // whole days, all truncated. For example, 3.5 hours shows 3 with the hour string,
                // and a backupDate in the future gives a negative interval and the now text.
                backupDateTextView.text = if (interval < (AlarmManager.INTERVAL_DAY / 144)) {
                    resource.getString(R.string.phonedata_backup_time_now)
                } else if (interval < (AlarmManager.INTERVAL_DAY / 24)) {
                    resource.getString(R.string.phonedata_backup_time_minute, interval / (AlarmManager.INTERVAL_DAY / 1440))
                } else if (interval < AlarmManager.INTERVAL_DAY) {
                    resource.getString(R.string.phonedata_backup_time_hour, interval / (AlarmManager.INTERVAL_DAY / 24))
                } else {
                    resource.getString(R.string.phonedata_backup_time_date, interval / AlarmManager.INTERVAL_DAY)
                }
            }
            backupButton.isEnabled = true
        }

        // Whether this row shows does not depend on autoSaving, and the row gets a click listener
        // only when it is visible.
        if (data.autoBackupOn) {
            autoSettingOffView.visibility = GONE
        } else {
            autoSettingOffView.visibility = VISIBLE
            autoSettingOffView.setOnClickListener(BackupHeaderClickListener(0, this@PhoneDataBackupHeaderView))
        }

        // This is set on every bind in both states, but while auto-saving the button is disabled,
        // so taps on it do not click.
        backupButton.setOnClickListener(BackupHeaderClickListener(1, this@PhoneDataBackupHeaderView))
    }
}
