/*
 * Holds a zzp and, when accept is called with a client and a TaskCompletionSource, casts the
 * client to zzd and its service to zzg. It then sends a d_2 built from two null strings, with a
 * zzo that completes the task. A wrong argument type throws ClassCastException.
 */
package com.google.android.gms.internal.appset;

import com.google.android.gms.common.api.internal.q_2;
import com.google.android.gms.common.internal.c_2;
import com.google.android.gms.tasks.TaskCompletionSource;

import r5.d_2;

public final class zzm implements q_2 {
    public final zzp zza;

    @Override
    public final void accept(Object obj, Object obj2) {
        zzp owner = this.zza;
        c_2 gmsClient = (zzd) obj;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
        ((zzg) gmsClient.getService()).zzc(new d_2((String) null, (String) null), new zzo(owner, taskCompletionSource));
    }

    public zzm(zzp zza) {
        this.zza = zza;
    }
}
