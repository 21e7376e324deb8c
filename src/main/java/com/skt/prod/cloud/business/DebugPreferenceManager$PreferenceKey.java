/*
 * Three enum constants, marked @Keep so code shrinking neither removes nor renames them.
 */
package com.skt.prod.cloud.business;

import androidx.annotation.Keep;

@Keep
public enum DebugPreferenceManager$PreferenceKey {
    ReviewPopupTriggerType,
    OverQuotaPolicy,
    OverQuotaPolicyList,
}
