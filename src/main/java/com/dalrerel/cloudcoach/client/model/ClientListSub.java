/*
 * Holds one row of the grouped client list as a JavaBean with private fields and getter/setter
 * pairs. Counts come in two forms: count is a nullable String, while fo_count and msg_count are
 * ints that read 0 when unset. The parent and expand flags each have both an is- accessor and a
 * get- accessor.
 */
package com.dalrerel.cloudcoach.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A client row of the grouped client list; parents carry the group key of their children. A bean: callers use both isParent() and parent. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientListSub implements Serializable {
    /**
     * Row kind codes: 0 marks a parent row and 1 a child row. No field in this class stores or
     * checks a row kind.
     */
    public static final int ITEM_TYPE_PARENT = 0;
    public static final int ITEM_TYPE_CHILD = 1;

    private String id;
    private String key;
    private String name;
    private String contact;
    private String userid;
    private String realname;
    private String count;
    private int fo_count;
    private int msg_count;
    private String trade_id;
    private String trade_name;
    /**
     * Both flags start false, so a newly built row is neither a parent nor expanded until a setter
     * changes it.
     */
    private boolean parent;
    private boolean expand;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getContact() { return contact; }

    public void setContact(String contact) { this.contact = contact; }

    public String getUserid() { return userid; }

    public void setUserid(String userid) { this.userid = userid; }

    public String getRealname() { return realname; }

    public void setRealname(String realname) { this.realname = realname; }

    public String getCount() { return count; }

    public void setCount(String count) { this.count = count; }

    public int getFo_count() { return fo_count; }

    public void setFo_count(int fo_count) { this.fo_count = fo_count; }

    public int getMsg_count() { return msg_count; }

    public void setMsg_count(int msg_count) { this.msg_count = msg_count; }

    public String getTrade_id() { return trade_id; }

    public void setTrade_id(String trade_id) { this.trade_id = trade_id; }

    public String getTrade_name() { return trade_name; }

    public void setTrade_name(String trade_name) { this.trade_name = trade_name; }

    public boolean isParent() { return parent; }

    /**
     * Returns the same field as isParent(), so the two can never disagree.
     */
    public boolean getParent() { return parent; }

    public void setParent(boolean parent) { this.parent = parent; }

    public boolean isExpand() { return expand; }

    /**
     * Mirrors isExpand(), and setExpand is the only method that writes this field.
     */
    public boolean getExpand() { return expand; }

    public void setExpand(boolean expand) { this.expand = expand; }

}
