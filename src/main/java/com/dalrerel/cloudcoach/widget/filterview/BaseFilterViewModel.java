/*
 * Base for filter-option models: parses saved selections from JSON, builds the catch-all option,
 * marks options checked from a saved map, and appends equality conditions to a SQL where clause.
 * Saved selections are keyed by option id.
 */
package com.dalrerel.cloudcoach.widget.filterview;

import android.content.Context;
import android.text.TextUtils;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.im.utils.JSONExtension;
import com.dalrerel.cloudcoach.visit.widget.filterview.OptionFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseFilterViewModel {

    public Context context;

    /**
     * Id of the catch-all option; getEqWhere adds no condition for it, in any letter case.
     */
    public static final String ALL_KEY = "all";

    public static final String BACK_KEY = "back";

    public BaseFilterViewModel(Context context) {
        this.context = context;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public List<OptionFilter> getFilter(final String lastData) {
        return null;
    }

    /**
     * Keys in the map's own iteration order; a null map yields an empty list.
     */
    public ArrayList<String> getSelectKey(Map<String, String> lastData) {
        ArrayList<String> list = new ArrayList<>();
        if (lastData != null) {
            for (Map.Entry<String, String> entry : lastData.entrySet()) {
               list.add(entry.getKey());
            }
        }
        return list;
    }

    /*
      查询where条件
     */
    public String getWhere(final String lastData) {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * Empty or null text, or a null parse result, gives an empty map, so this never returns null.
     */
    protected Map<String, Map<String, String>> getSaveData(String lastData) {
        Map<String, Map<String, String>> deptSavedData = new HashMap<>();
        if(!TextUtils.isEmpty(lastData)){
            deptSavedData = JSONExtension.parseObject(lastData, Map.class);
        }
        if(deptSavedData == null){
            deptSavedData = new HashMap<>();
        }
       return deptSavedData;
    }

    private Map<String, String> deptSavedData;

    /**
     * This and getUnlimitedFilter both use the id all and differ only in caption, so a saved all
     * key matches either one.
     */
    protected OptionFilter getFirstFilter(){
        OptionFilter firstgroup = new OptionFilter();
        firstgroup.setId(ALL_KEY);
        firstgroup.setName(context.getString(R.string.filter_all_caption));
        return firstgroup;
    }

    protected OptionFilter getUnlimitedFilter(){
        OptionFilter firstgroup = new OptionFilter();
        firstgroup.setId(ALL_KEY);
        firstgroup.setName(context.getString(R.string.filter_unlimited_caption));
        return firstgroup;
    }

    /**
     * Only sets checks and never clears them; options must not be null. A null or empty saved map
     * becomes one holding only all. If no option matches, the first option is checked. Example:
     * saved {d1} over options [all, d1] checks only d1.
     */
    protected void setChecked(List<OptionFilter> options,Map<String, String> deptSavedData){
        if(deptSavedData == null || (deptSavedData != null && deptSavedData.size() == 0)){
            deptSavedData = new HashMap<>();
            deptSavedData.put(ALL_KEY, context.getString(R.string.filter_all_caption));
        }
        // 标记已经选择的项
        if(deptSavedData != null){
            for (OptionFilter item : options){
                if(deptSavedData.containsKey(item.getId())){
                    item.setChecked(true);
                }
            }
        }
        if(options != null && options.size() > 0){
            boolean hasChecked = false;
            for (OptionFilter item : options){
                if(item.isChecked()){
                    hasChecked = true;
                    break;
                }
            }
            if(!hasChecked){
                options.get(0).setChecked(true);
            }
        }
    }

    /**
     * First key in the map's iteration order, or an empty string for a null or empty map.
     */
    protected String getFirstKey(Map<String, String> lastData){
        String defKey = "";
        if(lastData != null){
            Iterator<Map.Entry<String, String>> iterator = lastData.entrySet().iterator();
            if(iterator.hasNext()){
                Map.Entry<String, String> item = iterator.next();
                defKey = item.getKey();
            }
        }
        return defKey;
    }

    /**
     * Example: vcName dept and where O'Neil on an empty buffer append (dept='O''Neil'). A later
     * call with all appends nothing, and any other value is joined with and. The column name is
     * inserted as given.
     */
    protected void getEqWhere(StringBuffer whereSql, String vcName, String where){
        if(TextUtils.isEmpty(where)){
            return;
        }
        if(ALL_KEY.equalsIgnoreCase(where)){
            return;
        }
        if(whereSql.length() > 0){
            whereSql.append(" and ");
        }
        whereSql.append(" (");
        whereSql.append(vcName);
        whereSql.append("='");
        // 转义单引号，防止 SQL 注入
        whereSql.append(where.replace("'", "''"));
        whereSql.append("') ");
    }


}
