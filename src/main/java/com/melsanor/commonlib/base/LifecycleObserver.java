/*
 * Adapts an RxJava Observer to the server envelope: each subscription is handed to the owner view
 * model's disposables, and every outcome ends in the overridable onSuccess or onError(int,
 * String), which only log unless overridden.
 */
package com.melsanor.commonlib.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import unnamed.LogUtils;

/**
 * Unwraps a BaseResp: a success code gives onSuccess(data), any other code onError(code, message).
 * A failed request gives onError(-1, its message). The request is tied to the owner view model.
 */
public class LifecycleObserver<T> implements Observer<BaseResp<T>> {
    private final BaseViewModel owner;

    public LifecycleObserver(BaseViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        owner.addDisposable(disposable);
    }

    @Override
    public void onNext(BaseResp<T> resp) {
        if (resp.isSuccess()) {
            onSuccess(resp.data);
        } else {
            onError(resp.code, resp.message);
        }
    }

    @Override
    public void onError(Throwable e) {
        // -1 marks a thrown error rather than a server reply, since there is no server code to
        // pass on.
        onError(-1, e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    public void onSuccess(T data) {
        LogUtils.d("LifecycleObserver", "onSuccess: " + data);
    }

    public void onError(int code, String msg) {
        LogUtils.d("LifecycleObserver", "onError: " + code + ", " + msg);
    }
}
