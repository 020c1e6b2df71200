/*
 * View callbacks for load success, failure with a message, and save success.
 */
package com.dalrerel.cloudcoach.visit.view;

import com.dalrerel.cloudcoach.comm.view.BaseView;

public interface SummaryView extends BaseView{
    void onSuccess();

    void onFail(String errmsg);

    void onSaveSuccess();
}
