/*
 * Binder proxy for the interface named in the constructor. zzc writes the request and then the
 * callback into a parcel through zzc.zzb and zzc.zzc, and passes it to zzb with code 1.
 */
package com.google.android.gms.internal.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import r5.d_2;

public final class zzg extends zza implements IInterface {
    zzg(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void zzc(d_2 request, zzf callback) {
        Parcel parcel = zza();
        zzc.zzb(parcel, request);
        zzc.zzc(parcel, callback);
        zzb(1, parcel);
    }
}
