package com.zalrerex.common.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * Rx helpers.
 */
public class RxUtils {

    /**
     * Emits the seconds left (seconds, seconds - 1, ... 0), one a second, on the main thread,
     * and completes after the given number of seconds.
     */
    public static Observable<Long> countDownObservable(long seconds) {
        final long count = Math.max(seconds, 0);
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(count + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long tick) {
                        return count - tick;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
