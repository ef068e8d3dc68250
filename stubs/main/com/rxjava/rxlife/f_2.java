// Stand-in for the lifecycle-binding library's bound Observable (minified name com.rxjava.rxlife.f_2):
// callbacks run on the Android main thread and the subscription is disposed at ON_DESTROY.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class f_2<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    f_2(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** Subscribes (from the main thread); onNext/onError run on the main thread until the owner is destroyed. */
    public Disposable a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return Disposable.disposed();
        }
        Handler main = new Handler(Looper.getMainLooper());
        Disposable subscription = upstream.observeOn(Schedulers.from(main::post)).subscribe(onNext, onError);
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                subscription.dispose();
            }
        });
        return subscription;
    }
}
