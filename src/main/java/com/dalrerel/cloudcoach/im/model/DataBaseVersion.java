package com.dalrerel.cloudcoach.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The one row (id 1) holding the app version whose tables the chat database has.
 */
@DatabaseTable(tableName = "dataBaseVersion")
public class DataBaseVersion {
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private int version;
    @DatabaseField
    private String versionName;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public int getVersion() { return version; }

    public void setVersion(int version) { this.version = version; }

    public String getVersionName() { return versionName; }

    public void setVersionName(String versionName) { this.versionName = versionName; }
}
