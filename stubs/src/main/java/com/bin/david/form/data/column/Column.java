// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.count.ICountFormat;
import com.bin.david.form.data.format.draw.ImageResDrawFormat;
import java.util.List;

/** One column: its name and one value per row, drawn as text or through an image format. */
public class Column<T> {
    private final String columnName;
    private final List<T> datas;
    private final ImageResDrawFormat<T> drawFormat;
    private boolean fixed, autoMerge;
    private ICountFormat<T, ? extends Number> countFormat;
    private OnColumnItemClickListener<T> listener;

    public Column(String columnName, List<T> datas, ImageResDrawFormat<T> drawFormat) {
        this.columnName = columnName;
        this.datas = datas;
        this.drawFormat = drawFormat;
    }

    public String getColumnName() {
        return columnName;
    }

    public List<T> getDatas() {
        return datas;
    }

    public ImageResDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    /**
     * Only stores the flag; nothing in this stub pins the column while scrolling, as SmartTable's
     * fixed columns do.
     */
    public void setFixed(boolean b) {
        fixed = b;
    }

    /**
     * Only stores the flag; equal neighbouring cells are not merged here, unlike in SmartTable.
     */
    public void setAutoMerge(boolean b) {
        autoMerge = b;
    }

    public ICountFormat<T, ? extends Number> getCountFormat() {
        return countFormat;
    }

    public void setCountFormat(ICountFormat<T, ? extends Number> f) {
        countFormat = f;
    }

    public OnColumnItemClickListener<T> getOnColumnItemClickListener() {
        return listener;
    }

    public void setOnColumnItemClickListener(OnColumnItemClickListener<T> l) {
        listener = l;
    }

    public interface OnColumnItemClickListener<T> {
        void onClick(Column<T> column, String value, T t, int position);
    }
}
