package com.mivorio.dev128364.app130095;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
	int savedValue;		

	private SlidingPanel$SavedState(Parcel source)
	{
		super(source);
		savedValue = source.readInt();		
	}

	/**
	 * The byte argument only picks this overload, so code outside the class can reach the private
	 * Parcel constructor.
	 */
	SlidingPanel$SavedState(Parcel source, byte unused)
	{
		this(source);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		// The write order must match the read order in the Parcel constructor: base state first,
		// then savedValue.
		dest.writeInt(savedValue);
	}	
	
	public static final Parcelable.Creator<SlidingPanel$SavedState> CREATOR = new SavedStateCreator();
}
