package com.dalrerel.cloudcoach.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The one row (id 1) holding the server version the chat data was last synced to.
 */
@DatabaseTable(tableName = "syncVersion")
public class SyncVersion {
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private long version;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public long getVersion() { return version; }

    public void setVersion(long version) { this.version = version; }
}
