// Stand-in for Google Play services' safe-parcel writer (com.google.android.gms.common.internal.safeparcel.zzb): numbered fields, each behind a header of id and size.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public class zzb {
    /** Field id of the header that opens an object. */
    static final int OBJECT_HEADER = 20293;

    private zzb() {
    }

    /** A header of id and size; sizes that do not fit in 16 bits follow in their own int. */
    private static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    /** Opens a field whose size is written once its data is; returns where the data starts. */
    private static int beginVariableData(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Opens an object; the returned position is handed to zzaj once its fields are written. */
    public static int zzcs(Parcel parcel) {
        return beginVariableData(parcel, OBJECT_HEADER);
    }

    /** Closes the field or object opened at the given position by writing its size. */
    public static void zzaj(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Writes an int field. */
    public static void zzc(Parcel parcel, int id, int value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    /** Writes a boolean field. */
    public static void zza(Parcel parcel, int id, boolean value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    /** Writes a Parcelable field; a null value is written as an empty field only when writeNull is set. */
    public static void zza(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginVariableData(parcel, id);
        value.writeToParcel(parcel, flags);
        zzaj(parcel, start);
    }
}
