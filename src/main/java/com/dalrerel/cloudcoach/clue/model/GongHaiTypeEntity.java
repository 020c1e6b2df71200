package com.dalrerel.cloudcoach.clue.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A public-pool (gonghai) type of the clue pool pickers; is_on 1 marks the current one. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GongHaiTypeEntity implements Serializable {
    private String id;
    private String name;
    private int is_on;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getIs_on() { return is_on; }

    public void setIs_on(int is_on) { this.is_on = is_on; }
}
