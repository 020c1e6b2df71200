package com.dalrerel.cloudcoach.comm.fragment;

import android.os.Bundle;
import android.view.View;

import com.trello.rxlifecycle4.components.support.RxFragment;

/**
 * BaseFragment's initView, declared in Java so that a Kotlin override may take the view as
 * nullable or not.
 */
public abstract class InitViewFragment extends RxFragment {
    public abstract void initView(View view, Bundle savedInstanceState);
}
