package com.dalrerel.cloudcoach.project.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A plan (action) type; a Java bean because callers use both id and getId(). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectPlanTypeBean implements Serializable {
    private String id;
    private String name;
    private float star;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public float getStar() { return star; }
    public void setStar(float star) { this.star = star; }
}
