/*
 * Writes NativeAdOptionsParcel objects to Android Parcels and rebuilds them using the safeparcel
 * helpers. writeOptionsToParcel writes six fields under ids 1 to 6, enclosed by an opening call
 * and a closing call. parseFromParcel reads up to an end position and assigns values by field id
 * into locals. Those locals default to 0, false or null when an id is absent, and are then used to
 * build the object. createFromParcel and newArray are the Parcelable.Creator entry points and
 * delegate to the parse and array methods.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.VideoOptionsParcel;
import com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel;
import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class NativeAdOptionsParcelCreator implements Parcelable.Creator {
	
	public NativeAdOptionsParcelCreator()
	{
	}

	public static void writeOptionsToParcel(NativeAdOptionsParcel nativeadoptionsparcel, Parcel parcel, int i)
	{
	    // The value from zzb.zzcs is handed back to zzb.zzaj after the last field, so those two
	    // calls enclose the written fields.
	    int j = zzb.zzcs(parcel);
	    zzb.zzc(parcel, 1, nativeadoptionsparcel.ˋ);
	    zzb.zza(parcel, 2, nativeadoptionsparcel.ˎ);
	    zzb.zzc(parcel, 3, nativeadoptionsparcel.ॱ);
	    zzb.zza(parcel, 4, nativeadoptionsparcel.ˊ);
	    zzb.zzc(parcel, 5, nativeadoptionsparcel.ˏ);
	    zzb.zza(parcel, 6, nativeadoptionsparcel.ʼ, i, false);
	    zzb.zzaj(parcel, j);
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return parseFromParcel(parcel);
	}

	@Override
	public Object[] newArray(int i) {
		return createArray(i);
	}

	public NativeAdOptionsParcel[] createArray(int i) {
		return new NativeAdOptionsParcel [i];
	}

	public NativeAdOptionsParcel parseFromParcel(Parcel parcel) {
		// j is the position where this object's data ends; the loop stops once the read position
		// reaches it.
		int j = zza.zzcr(parcel);
	    int versionCode = 0;
	    boolean shouldRequestMultipleImages = false;
	    int imageOrientation = 0;
	    boolean returnUrlsForImageAssets = false;
	    int adChoicesPlacement = 0;
	    VideoOptionsParcel videooptionsparcel = null;
	    do
	    {
	        if (parcel.dataPosition() >= j)
	            break;
	        int k1 = zza.zzcq(parcel);
	        // Dispatches on the field id; ids other than 1 to 6 go to zza.zzb in the default
	        // branch.
	        switch (zza.zzgu(k1))
	        {
	        default:
	            zza.zzb(parcel, k1);
	            break;

	        case 1: // '\001'
	            versionCode = zza.zzg(parcel, k1);
	            break;

	        case 2: // '\002'
	            returnUrlsForImageAssets = zza.zzc(parcel, k1);
	            break;

	        case 3: // '\003'
	            imageOrientation = zza.zzg(parcel, k1);
	            break;

	        case 4: // '\004'
	            shouldRequestMultipleImages = zza.zzc(parcel, k1);
	            break;

	        case 5: // '\005'
	            adChoicesPlacement = zza.zzg(parcel, k1);
	            break;

	        case 6: // '\006'
	            // The nested VideoOptionsParcel is read with its own CREATOR.
	            videooptionsparcel = zza.zza(parcel, k1, VideoOptionsParcel.CREATOR);
	            break;
	        }
	    } while (true);
	    // Ending anywhere but exactly at j means a read ran past this object's declared size,
	    // which raises a ParseException.
	    if (parcel.dataPosition() != j)
	        throw new zza.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(j).toString(), parcel);
	    else
	        return new NativeAdOptionsParcel(versionCode, returnUrlsForImageAssets, imageOrientation, shouldRequestMultipleImages, adChoicesPlacement, videooptionsparcel);
	}

}
