// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.table;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.ImageResDrawFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A table given column by column: data[c] holds column c's value for each row. */
public class ArrayTableData<T> extends TableData<T> {
    private ArrayTableData(String tableName, List<Column> columns) {
        super(tableName, columns);
    }

    public static <T> ArrayTableData<T> create(SmartTable table, String tableName, T[][] data, ImageResDrawFormat<T> drawFormat) {
        List<Column> columns = new ArrayList<>();
        for (T[] column : data) columns.add(new Column<T>("", new ArrayList<>(Arrays.asList(column)), drawFormat));
        return new ArrayTableData<>(tableName, columns);
    }
}
