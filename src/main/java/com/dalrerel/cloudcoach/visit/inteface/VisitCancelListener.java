/*
 * Single callback that implementers use to react to a cancellation.
 */
package com.dalrerel.cloudcoach.visit.inteface;

public interface VisitCancelListener {
    void onCancel();
}
