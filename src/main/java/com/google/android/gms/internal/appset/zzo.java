/*
 * Callback that completes the stored TaskCompletionSource. zzb passes the status to w_2.b,
 * together with a c_2 built from the result's M() and K() when a result arrived, or null when it
 * did not.
 */
package com.google.android.gms.internal.appset;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.w_2;
import com.google.android.gms.tasks.TaskCompletionSource;

import r5.c_2;
import r5.f_2;

final class zzo extends zze {
    final TaskCompletionSource zza;

    zzo(zzp owner, TaskCompletionSource taskCompletionSource) {
        super();
        this.zza = taskCompletionSource;
    }

    @Override
    public final void zzb(Status status, f_2 result) {
        w_2.b(status, result != null ? new c_2(result.M(), result.K()) : null, this.zza);
    }
}
