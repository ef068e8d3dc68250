// Stand-in for the lifecycle-binding library's converter factory (minified name com.rxjava.rxlife.h_2).
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;
import io.reactivex.rxjava3.core.ObservableConverter;

public final class h_2 {

    private h_2() {
    }

    /** Converter for Observable.to(...): binds the subscription to the owner's lifecycle. */
    public static <T> ObservableConverter<T, f_2<T>> c(LifecycleOwner owner) {
        return upstream -> new f_2<>(upstream, owner);
    }
}
