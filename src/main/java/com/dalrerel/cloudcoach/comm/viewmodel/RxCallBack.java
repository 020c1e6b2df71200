package com.dalrerel.cloudcoach.comm.viewmodel;

/**
 * The callbacks of RxSubscriber and RxSubscriberNew. Declared in Java so that a Kotlin override may
 * take the parameter as nullable or not.
 */
public abstract class RxCallBack<T> {
    public abstract void _onNext(T t);

    public abstract void _onError(String msg);
}
