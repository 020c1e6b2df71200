/*
 * Holds the go-out values the edit screen submits, as private fields reached only through getter
 * and setter methods. All values are strings except needCommit, an int that is 0 until set. String
 * fields stay null until their setter runs.
 */
package com.dalrerel.cloudcoach.checkwork.model;

/**
 * A go-out record as the edit screen sends it (bean with Java-style setters, as its caller uses).
 */
public class GoOutEntity {
    private String id;
    private String name;
    private String days;
    private String start_time;
    private String end_time;
    private String start_city;
    private String end_city;
    private String is_petty_cash;
    private String out_text;
    private String text;
    private int needCommit;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDays() { return days; }
    public void setDays(String days) { this.days = days; }
    /**
     * start_time and end_time are plain strings. Nothing here checks their format or order, and
     * days is not worked out from them.
     */
    public String getStart_time() { return start_time; }
    public void setStart_time(String start_time) { this.start_time = start_time; }
    public String getEnd_time() { return end_time; }
    public void setEnd_time(String end_time) { this.end_time = end_time; }
    public String getStart_city() { return start_city; }
    public void setStart_city(String start_city) { this.start_city = start_city; }
    public String getEnd_city() { return end_city; }
    public void setEnd_city(String end_city) { this.end_city = end_city; }
    /**
     * Read with getIs_petty_cash and written with set_petty_cash.
     */
    public String getIs_petty_cash() { return is_petty_cash; }
    public void set_petty_cash(String is_petty_cash) { this.is_petty_cash = is_petty_cash; }
    public String getOut_text() { return out_text; }
    public void setOut_text(String out_text) { this.out_text = out_text; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    /**
     * The setter has no range check and stores any int as given.
     */
    public int getNeedCommit() { return needCommit; }
    public void setNeedCommit(int needCommit) { this.needCommit = needCommit; }
}
