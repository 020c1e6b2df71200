// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.sequence.ISequenceFormat;
import com.bin.david.form.data.format.sequence.NumberSequenceFormat;
import java.util.List;

public class TableData<T> {
    private final String tableName;
    private final List<Column> columns;
    private boolean showCount;
    private ISequenceFormat ySequenceFormat = new NumberSequenceFormat();

    public TableData(String tableName, List<Column> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public boolean isShowCount() {
        return showCount;
    }

    public void setShowCount(boolean b) {
        showCount = b;
    }

    public ISequenceFormat getYSequenceFormat() {
        return ySequenceFormat;
    }

    public void setYSequenceFormat(ISequenceFormat f) {
        ySequenceFormat = f;
    }

    /** The number of rows: the longest column. */
    public int getLineSize() {
        int rows = 0;
        for (Column column : columns) rows = Math.max(rows, column.getDatas().size());
        return rows;
    }
}
