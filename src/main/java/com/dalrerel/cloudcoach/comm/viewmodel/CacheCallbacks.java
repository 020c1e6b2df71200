package com.dalrerel.cloudcoach.comm.viewmodel;

import com.dalrerel.cloudcoach.comm.view.BaseView;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;

/**
 * CacheViewModel's abstract members, declared in Java so that Kotlin subclasses may take the
 * observables as nullable or not and return any kind of map.
 */
public abstract class CacheCallbacks extends ViewModel {
    public CacheCallbacks(BaseView baseView) {
        super(baseView);
    }

    public abstract void handleLoad(Observable<Object> observable);

    public abstract void handleRefresh(Observable<Object> observable);

    public abstract Map<String, Object> getParams();

    public abstract String getMethod();

    public abstract Observable<Object> parseData(String data);
}
