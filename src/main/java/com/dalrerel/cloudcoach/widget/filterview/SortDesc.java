package com.dalrerel.cloudcoach.widget.filterview;

import java.io.Serializable;

/**
 * One sort or group option of a list's filter bar.
 */
public class SortDesc implements Serializable {
    public String key; // 排序字段key
    public String caption; // 排序的字段名称
    public String sortRule; // asc / desc
    public boolean isChecked;
    public boolean sortUp;
    public int dialogType;
    public int iconResource;

    public String getKey() {
        return key;
    }

    public String getSortRule() {
        return sortRule;
    }

    public int getDialogType() {
        return dialogType;
    }
}
