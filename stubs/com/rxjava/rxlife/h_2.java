// Small replacement for RxLife's RxLife class (not served by any registry), written from its callers.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableConverter;

public final class h_2 {

    /** Delivers on the main thread and disposes the subscription when the owner is destroyed. */
    public static <T> ObservableConverter<T, f_2<T>> c(LifecycleOwner owner) {
        return upstream -> new f_2<>(upstream.observeOn(AndroidSchedulers.mainThread()), owner);
    }
}
