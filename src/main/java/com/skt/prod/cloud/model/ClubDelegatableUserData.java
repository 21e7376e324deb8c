/*
 * Extends a club user built from an existing ClubUserData with a delegatable flag that starts as
 * false.
 */
package com.skt.prod.cloud.model;

import android.annotation.SuppressLint;

@SuppressLint("ParcelCreator")
public class ClubDelegatableUserData extends ClubUserData {

    public boolean delegatable = false;

    public ClubDelegatableUserData(final ClubUserData user) {
        super(user);
    }
}
