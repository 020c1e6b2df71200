/*
 * Serializable plain holder for one sort field: its key, caption, current sort rule and checked
 * state.
 */
package com.dalrerel.cloudcoach.visit.widget.filterview;

import java.io.Serializable;

/**
 * 排序描述类。 每个参与排序的字段都应该有一个描述类
 */
public class SortDesc implements Serializable {
    public String key; // 排序字段key
    public String caption; // 排序的字段名称
    public int sortRule; // 当前排序规则（升序、降序）
    public boolean isChecked;
}
