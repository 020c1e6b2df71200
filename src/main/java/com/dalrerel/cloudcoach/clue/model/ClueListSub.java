/*
 * A Jackson bean in which parent rows and child rows share one type, told apart by the parent
 * flag, while expand records whether a parent's children are shown. The two int constants give 0
 * for a parent and 1 for a child. Every boolean has both an is- and a get- accessor reading the
 * same field, so the two spellings never disagree.
 */
package com.dalrerel.cloudcoach.clue.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A clue row of the grouped clue list; parents carry the group key of their children. A bean: callers use both setExpand() and isExpand. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClueListSub implements Serializable {
    public static final int ITEM_TYPE_PARENT = 0;
    public static final int ITEM_TYPE_CHILD = 1;

    private String id;
    private String key;
    private String name;
    private String phone;
    /**
     * Jackson derives the property name corp_name from getCorp_name/setCorp_name, so the field
     * binds to the corp_name key as it stands.
     */
    private String corp_name;
    private String status;
    /**
     * The booleans default to false when the JSON lacks them, so such a row starts as a
     * non-parent, collapsed and not mine.
     */
    private boolean mine;
    private boolean parent;
    private boolean expand;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getCorp_name() { return corp_name; }

    public void setCorp_name(String corp_name) { this.corp_name = corp_name; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public boolean isMine() { return mine; }

    public boolean getMine() { return mine; }

    public void setMine(boolean mine) { this.mine = mine; }

    public boolean isParent() { return parent; }

    public boolean getParent() { return parent; }

    public void setParent(boolean parent) { this.parent = parent; }

    public boolean isExpand() { return expand; }

    public boolean getExpand() { return expand; }

    public void setExpand(boolean expand) { this.expand = expand; }

}
