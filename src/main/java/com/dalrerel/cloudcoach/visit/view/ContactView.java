/*
 * View callbacks that report the success or failure of an operation with a message.
 */
package com.dalrerel.cloudcoach.visit.view;

import com.dalrerel.cloudcoach.comm.view.BaseView;

public interface ContactView extends BaseView {
    void onSuccess(String message);

    void onFail(String message);
}
