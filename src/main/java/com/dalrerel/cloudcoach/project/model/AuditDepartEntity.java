/*
 * A Jackson-mapped department with an id and a name, adapted to CommSelectMultistage as a flat
 * entry. Its parent id is always empty and isParent is always false. The stage id and name mirror
 * id and name, with null turned into an empty string to keep the @NotNull contract.
 */
package com.dalrerel.cloudcoach.project.model;

import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

/** A department in the audit filter; Java so that Kotlin callers reach getStageId() as stageId. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuditDepartEntity implements Serializable, CommSelectMultistage {
    private String id;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @NotNull @Override public String getParentId() { return ""; }
    @NotNull @Override public String getStageId() { return id == null ? "" : id; }
    @NotNull @Override public String getStageName() { return name == null ? "" : name; }
    @Override public boolean isParent() { return false; }
}
