// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A table given row by row as maps: one column per key of the first row, in its order. */
public class MapTableData extends TableData<Object> {
    private MapTableData(String tableName, List<Column> columns) {
        super(tableName, columns);
    }

    public static MapTableData create(String tableName, List<Object> mapList) {
        List<Column> columns = new ArrayList<>();
        if (mapList != null && !mapList.isEmpty() && mapList.get(0) instanceof Map) {
            for (Object key : ((Map<?, ?>) mapList.get(0)).keySet()) {
                List<Object> values = new ArrayList<>();
                for (Object row : mapList) values.add(row instanceof Map ? ((Map<?, ?>) row).get(key) : null);
                columns.add(new Column<>(String.valueOf(key), values, null));
            }
        }
        return new MapTableData(tableName, columns);
    }
}
