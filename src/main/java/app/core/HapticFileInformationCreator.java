/*
 * Rebuilds HapticFileInformation objects from a Parcel. The untyped newArray and createFromParcel
 * overrides hand off to the typed helpers, so both paths produce the same objects.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.immersion.hapticmediasdk.models.HapticFileInformation;

public final class HapticFileInformationCreator implements Parcelable.Creator
{
	public HapticFileInformation createHapticInfo(Parcel source)
	{
		return new HapticFileInformation(source);
	}

	public HapticFileInformation[] newHapticArray(int size)
	{
		return new HapticFileInformation[size];
	}

	@Override
	public Object[] newArray(int size)
	{
		return newHapticArray(size);
	}

	@Override
	public Object createFromParcel(Parcel source)
	{
		return createHapticInfo(source);
	}


}
