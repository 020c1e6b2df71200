/*
 * View callbacks that receive a loaded VisitReady on success, or an error message on failure.
 */
package com.dalrerel.cloudcoach.visit.view;

import com.dalrerel.cloudcoach.comm.view.BaseView;
import com.dalrerel.cloudcoach.visit.model.VisitReady;

/**
 * @describe: 访前模块
 */
public interface ModelView extends BaseView {
    void onSuccess(VisitReady visitReady);

    void onFail(String message);
}
