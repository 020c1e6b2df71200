/*
 * Callbacks for moving forward or back a page and for reporting data changes.
 */
package com.dalrerel.cloudcoach.visit.inteface;

public interface VisitPageOperation {
    void nextPage();

    void upPage();

    boolean isDataChange();
}
