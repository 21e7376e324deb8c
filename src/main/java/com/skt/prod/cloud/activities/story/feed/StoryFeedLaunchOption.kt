/*
 * Carries two boolean flags in Parcelable form so they can travel inside an Intent or Bundle.
 * writeToParcel stores each flag as one byte, 1 or 0. LaunchOptionCreator reads the bytes back in
 * the same order, so scrollToAutoCreated must stay first on both sides.
 */
package com.skt.prod.cloud.activities.story.feed

import android.os.Parcel
import android.os.Parcelable

data class StoryFeedLaunchOption(
        var scrollToAutoCreated:Boolean,
        var openFloatingMenu:Boolean
) : Parcelable {

    class LaunchOptionCreator : Parcelable.Creator<StoryFeedLaunchOption> {
        override fun createFromParcel(source: Parcel): StoryFeedLaunchOption {
            return StoryFeedLaunchOption(
                    source.readByte() != 0.toByte(),
                    source.readByte() != 0.toByte()
            )
        }

        override fun newArray(size: Int): Array<StoryFeedLaunchOption?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (scrollToAutoCreated) 1 else 0)
        dest.writeByte(if (openFloatingMenu) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = LaunchOptionCreator()
    }
}
