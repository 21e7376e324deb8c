/*
 * Common base for titled, parcelable file models that report a full path.
 */
package com.skt.prod.cloud.model;

import android.os.Parcelable;

import app.base.activity.Titled;

public abstract class BaseFileData implements Titled, Parcelable {
    public abstract String getFullPath();
}
