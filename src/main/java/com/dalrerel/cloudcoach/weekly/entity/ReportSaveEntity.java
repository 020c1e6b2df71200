package com.dalrerel.cloudcoach.weekly.entity;

/**
 * A summary as the add and edit screens send it (bean: callers use both forms).
 */
public class ReportSaveEntity {
    private String id;
    private String content;
    private String date_time;
    private String type;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDate_time() { return date_time; }
    public void setDate_time(String date_time) { this.date_time = date_time; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
