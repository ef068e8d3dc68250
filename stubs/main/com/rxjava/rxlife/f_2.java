// Stand-in for the lifecycle-binding library's bound Observable (minified name com.rxjava.rxlife.f_2):
// callbacks run on the Android main thread and the subscription is disposed at ON_DESTROY.
package com.rxjava.rxlife;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class f_2<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    f_2(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** Subscribes; onNext/onError run on the main thread; disposed when the owner reaches ON_DESTROY. */
    public Disposable a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Bound<T> bound = new Bound<>(owner, onNext, onError);
        bound.runOnMain(() -> bound.start(upstream));
        return bound;
    }

    private static final class Bound<T> implements Observer<T>, Disposable, LifecycleEventObserver {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final LifecycleOwner owner;
        private final Consumer<? super T> onNext;
        private final Consumer<? super Throwable> onError;
        private final AtomicBoolean disposed = new AtomicBoolean();
        private final AtomicReference<Disposable> upstream = new AtomicReference<>();
        private volatile boolean observing;

        Bound(LifecycleOwner owner, Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
            this.owner = owner;
            this.onNext = onNext;
            this.onError = onError;
        }

        void runOnMain(Runnable r) {
            if (Looper.myLooper() == Looper.getMainLooper()) r.run();
            else main.post(r);
        }

        /** Main thread only. */
        void start(Observable<T> source) {
            if (disposed.get()) return;
            Lifecycle lifecycle = owner.getLifecycle();
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                disposed.set(true);
                return;
            }
            lifecycle.addObserver(this);
            observing = true;
            if (disposed.get()) { // ON_DESTROY seen while adding
                removeObserver();
                return;
            }
            source.subscribe(this);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) dispose();
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (!upstream.compareAndSet(null, d) || disposed.get()) {
                d.dispose();
            }
        }

        @Override
        public void onNext(T value) {
            if (disposed.get()) return;
            main.post(() -> {
                if (disposed.get()) return;
                try {
                    onNext.accept(value);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    if (terminate()) deliverError(e);
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            if (disposed.get()) return;
            main.post(() -> {
                if (terminate()) deliverError(e);
            });
        }

        @Override
        public void onComplete() {
            if (disposed.get()) return;
            main.post(this::terminate);
        }

        /** Main thread: marks disposed and cleans up; true if this call did it. */
        private boolean terminate() {
            if (!disposed.compareAndSet(false, true)) return false;
            disposeUpstream();
            removeObserver();
            return true;
        }

        private void deliverError(Throwable e) {
            try {
                onError.accept(e);
            } catch (Throwable inner) {
                Exceptions.throwIfFatal(inner);
                RxJavaPlugins.onError(new CompositeException(e, inner));
            }
        }

        @Override
        public void dispose() {
            if (!disposed.compareAndSet(false, true)) return;
            disposeUpstream();
            runOnMain(this::removeObserver);
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }

        private void disposeUpstream() {
            Disposable d = upstream.getAndSet(Disposable.disposed());
            if (d != null) d.dispose();
        }

        private void removeObserver() {
            if (observing) {
                observing = false;
                owner.getLifecycle().removeObserver(this);
            }
        }
    }
}
