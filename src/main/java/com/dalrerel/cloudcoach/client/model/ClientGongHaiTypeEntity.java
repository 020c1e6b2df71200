package com.dalrerel.cloudcoach.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A public-pool (gonghai) type of the client pool picker. A bean: callers use both getName() and name. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientGongHaiTypeEntity implements Serializable {
    private String id;
    private String name;
    private boolean checked;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
