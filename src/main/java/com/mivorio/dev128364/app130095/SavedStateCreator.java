/*
 * Parcelable creator for SlidingPanel.SavedState: objects are rebuilt by its Parcel constructor
 * with a byte argument of 0, and arrays are returned with size null slots.
 */
package com.mivorio.dev128364.app130095;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds SlidingPanel.SavedState objects and arrays.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState>
{
	@Override
	public final SlidingPanel.SavedState createFromParcel(Parcel source)
	{
		return new SlidingPanel.SavedState(source, (byte) 0);
	}

	@Override
	public final SlidingPanel.SavedState[] newArray(int size)
	{
		return new SlidingPanel.SavedState[size];
	}
}
