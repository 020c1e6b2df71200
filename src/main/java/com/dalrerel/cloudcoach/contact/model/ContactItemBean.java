/*
 * Carries one listed contact parsed from JSON, plus a local selected flag, and adapts it to
 * CommMember so shared member lists can show it. The CommMember getters turn a null id, name,
 * phone or key into an empty string and leave head and pinyin empty. The contact id reuses the id.
 * Every row asks for a suspension header labelled with its index letter.
 */
package com.dalrerel.cloudcoach.contact.model;

import com.dalrerel.cloudcoach.comm.model.CommMember;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A contact as listed and picked (client contacts, follow-up and schedule pickers); key is its index letter. A bean: callers use both getId() and id. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactItemBean implements Serializable, CommMember {
    private String id;
    private String key;
    private String name;
    private String phone;
    private String position_name;
    private String dep;
    private String client_id;
    private String client_name;
    /**
     * A primitive int, so it reads 0 when the JSON has no have_projects key.
     */
    private int have_projects;
    private String is_del;
    /**
     * Starts false; it changes only through setSelected.
     */
    private boolean selected;

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getPosition_name() { return position_name; }

    public void setPosition_name(String position_name) { this.position_name = position_name; }

    public String getDep() { return dep; }

    public void setDep(String dep) { this.dep = dep; }

    public String getClient_id() { return client_id; }

    public void setClient_id(String client_id) { this.client_id = client_id; }

    public String getClient_name() { return client_name; }

    public void setClient_name(String client_name) { this.client_name = client_name; }

    public int getHave_projects() { return have_projects; }

    public void setHave_projects(int have_projects) { this.have_projects = have_projects; }

    public String getIs_del() { return is_del; }

    public void setIs_del(String is_del) { this.is_del = is_del; }

    public boolean isSelected() { return selected; }

    /**
     * Reads the same field as isSelected, so callers using either accessor style see one flag.
     */
    public boolean getSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    /** Sets the deletion mark ("1" deleted, "0" live) as the server's is_del. */
    public void set_del(String is_del) { this.is_del = is_del; }

    /**
     * A contact with id "17" gives "17"; a null id gives an empty string rather than null.
     */
    @Override
    public String getCommId() { return id == null ? "" : id; }

    @Override
    public String getCommName() { return name == null ? "" : name; }

    @Override
    public String getCommPhone() { return phone == null ? "" : phone; }

    /**
     * Head and pinyin are never filled from this bean; both always come back empty.
     */
    @Override
    public String getCommHead() { return ""; }

    @Override
    public String getCommPinyin() { return ""; }

    /**
     * Delegates to getCommId, so the contact id and the member id are always the same value here.
     */
    @Override
    public String getCommContactId() { return getCommId(); }

    /**
     * Returns true for every contact, so each row carries a suspension tag.
     */
    @Override
    public boolean isShowSuspension() { return true; }

    /**
     * A contact keyed "B" returns "B"; a null key returns an empty string rather than null.
     */
    @Override
    public String getSuspensionTag() { return key == null ? "" : key; }
}
