/*
 * Extends OptionFilter with a hasSub flag plus parentId and parentParentId values.
 */
package com.dalrerel.cloudcoach.visit.widget.filterview;

public class DepartmentFilter extends OptionFilter {

    public boolean hasSub;
    public long parentId;
    public long parentParentId;
}
