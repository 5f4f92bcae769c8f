// Stand-in for Google Play services' internal com.google.android.gms.internal.zzaw (an error the app catches around click-URL handling).
package com.google.android.gms.internal;

public class zzaw extends RuntimeException {
}
