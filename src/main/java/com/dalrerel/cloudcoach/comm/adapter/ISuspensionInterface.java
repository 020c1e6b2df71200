package com.dalrerel.cloudcoach.comm.adapter;

/**
 * An item of a letter-indexed list: whether it starts a group, and the group's title.
 */
public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
