package com.dalrerel.cloudcoach.visit.model;

/**
 * The modes a visit page can be in, from adding through completion.
 */
public enum Mode {
    //添加
    ADD,
    //编辑
    EDIT,
    //浏览
    BROWSE,
    //选择
    SELECT,
    //结束
    COMPLETE

}
