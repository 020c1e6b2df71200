package com.dalrerel.cloudcoach.comm.model;

/**
 * CommMember's getters, declared in Java so that Kotlin callers may read them as properties
 * (commId, commName...) as well as call them.
 */
public interface CommMemberGetters {
    String getCommId();

    String getCommName();

    String getCommPhone();

    String getCommHead();

    String getCommPinyin();

    String getCommContactId();
}
