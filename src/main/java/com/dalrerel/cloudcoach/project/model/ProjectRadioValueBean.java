package com.dalrerel.cloudcoach.project.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** One option of a custom radio/multiple field; a Java bean because callers use both value and getValue(). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectRadioValueBean implements Serializable {
    private String name;
    private String value;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
