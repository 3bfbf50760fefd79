/*
 * Parcelable.Creator that rebuilds ProgressWheel.SavedState objects from a Parcel and makes
 * SavedState arrays of the requested size.
 */
package com.galnotra.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.teldevo.support.widget.ProgressWheel;

public final class ProgressStateCreator implements Parcelable.Creator {
    private static ProgressWheel.SavedState createState(Parcel parcel) {
        return new ProgressWheel.SavedState(parcel, (byte) 0);
    }

    private static ProgressWheel.SavedState[] createStates(int i) {
        return new ProgressWheel.SavedState[i];
    }

    @Override
    public final Object createFromParcel(android.os.Parcel parcel) {
        return new ProgressWheel.SavedState(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i) {
        // The array is created as SavedState[] rather than Object[], so its elements have the
        // state type.
        return new ProgressWheel.SavedState[i];
    }
}
