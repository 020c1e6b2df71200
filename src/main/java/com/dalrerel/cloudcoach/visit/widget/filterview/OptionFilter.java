package com.dalrerel.cloudcoach.visit.widget.filterview;

import java.io.Serializable;

/**
 * One option of a filter group: its id, caption, the key of the group it filters and whether it
 * is chosen.
 */
public class OptionFilter implements Serializable {
    private String id;
    private String name;
    private String key;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
