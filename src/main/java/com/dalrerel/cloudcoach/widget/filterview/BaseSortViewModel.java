/*
 * Base for sort-option models: getSort and getSortSql return null unless overridden, and
 * addClickItem keeps one listener in a protected field, replacing any earlier one.
 */
package com.dalrerel.cloudcoach.widget.filterview;

import android.content.Context;

import java.util.List;

public abstract class BaseSortViewModel {

    public interface ClickItem{
        void onSelect(String sortKey);
    }

    public Context context;

    protected ClickItem clickItem;

    public BaseSortViewModel(Context context) {
        this.context = context;
    }

    public List<SortDesc> getSort(final String lastData) {
       return null;
    }

    /*
     获取排序SQL
    */
    public String getSortSql(final String lastData) {
        return null;
    }

    public void addClickItem(ClickItem clickItem){
        this.clickItem = clickItem;
    }

}
