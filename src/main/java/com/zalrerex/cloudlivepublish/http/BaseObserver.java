package com.zalrerex.cloudlivepublish.http;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer of one reply that only has to handle the reply itself; errors are logged.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
