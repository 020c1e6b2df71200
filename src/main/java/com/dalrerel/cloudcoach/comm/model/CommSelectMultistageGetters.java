package com.dalrerel.cloudcoach.comm.model;

/**
 * CommSelectMultistage's getters, declared in Java so that Kotlin callers may read them as
 * properties (stageId, stageName, parentId, isParent) as well as call them.
 */
public interface CommSelectMultistageGetters {
    String getParentId();

    String getStageId();

    String getStageName();

    boolean isParent();
}
