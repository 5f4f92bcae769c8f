// Stand-in for Google Play services' internal com.google.android.gms.internal.zzr (a request error that a retry policy rethrows when retries run out).
package com.google.android.gms.internal;

public class zzr extends Exception {
}
