/*
 * Collects the subscriptions of a view model's requests in one CompositeDisposable and clears it
 * in onCleared.
 */
package com.melsanor.commonlib.base;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the requests a view model starts, so they are disposed when it is cleared.
 */
public class BaseViewModel extends ViewModel {
    public final CompositeDisposable disposables = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes every held subscription but leaves the container usable, unlike dispose.
        disposables.clear();
    }
}
