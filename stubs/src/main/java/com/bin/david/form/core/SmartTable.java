// Stand-in for SmartTable (not served by Maven Central): draws the table data as a grid (table title, column
// letters, column titles, a row-number column, the rows and a count row, each as the config says), scrolls
// when larger than the view, and reports a tapped cell to its column's click listener.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.count.ICountFormat;
import com.bin.david.form.data.format.draw.ImageResDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import java.util.List;

public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final GestureDetector gestures;
    private final int padding;
    private TableData<T> tableData;
    private int[] colWidths = new int[0];
    private int seqWidth, rowHeight, contentWidth, contentHeight;
    private int titleRows; // rows above the data: table title, column letters, column titles

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) (8 * getResources().getDisplayMetrics().density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scrolling follows the finger only; there is no fling and no zoom, both of which
                // the library has.
                scrollTo(clamp(getScrollX() + (int) dx, contentWidth - getWidth()), clamp(getScrollY() + (int) dy, contentHeight - getHeight()));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return click(e.getX() + getScrollX(), e.getY() + getScrollY());
            }
        });
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, Math.max(0, max)));
    }

    public TableConfig getConfig() {
        return config;
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    private List<Column> columns() {
        return tableData.getColumns();
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private int textWidth(String s, FontStyle style) {
        paint.setTextSize(style.getTextSize());
        return (int) paint.measureText(s);
    }

    private boolean hasColumnTitles() {
        if (!config.showColumnTitle) return false;
        for (Column c : columns()) if (!text(c.getColumnName()).isEmpty()) return true;
        return false;
    }

    private void measureTable() {
        if (tableData == null) return;
        List<Column> cols = columns();
        int rows = tableData.getLineSize();
        colWidths = new int[cols.size()];
        int textHeight = Math.max(config.contentStyle.getTextSize(), config.columnTitleStyle.getTextSize());
        for (int c = 0; c < cols.size(); c++) {
            Column column = cols.get(c);
            int w = textWidth(text(column.getColumnName()), config.columnTitleStyle);
            ImageResDrawFormat format = column.getDrawFormat();
            for (Object d : column.getDatas()) {
                w = Math.max(w, format != null ? format.measureWidth() : textWidth(text(d), config.contentStyle));
            }
            if (format != null) textHeight = Math.max(textHeight, format.measureHeight());
            if (column.getCountFormat() != null) w = Math.max(w, textWidth(text(column.getCountFormat().getCountString()), config.countStyle));
            colWidths[c] = w + 2 * padding;
        }
        seqWidth = 0;
        if (config.showYSequence) {
            for (int r = 1; r <= rows; r++) seqWidth = Math.max(seqWidth, textWidth(text(tableData.getYSequenceFormat().format(r)), config.ySequenceStyle));
            seqWidth += 2 * padding;
        }
        rowHeight = textHeight + 2 * padding;
        titleRows = (config.showTableTitle && !text(tableData.getTableName()).isEmpty() ? 1 : 0)
                + (config.showXSequence ? 1 : 0) + (hasColumnTitles() ? 1 : 0);
        contentWidth = seqWidth;
        for (int w : colWidths) contentWidth += w;
        contentHeight = (titleRows + rows + (tableData.isShowCount() ? 1 : 0)) * rowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureTable();
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    private boolean click(float x, float y) {
        if (tableData == null) return false;
        int row = (int) (y / rowHeight) - titleRows;
        if (row < 0 || row >= tableData.getLineSize() || x < seqWidth) return false;
        int left = seqWidth;
        for (int c = 0; c < colWidths.length; c++) {
            if (x < left + colWidths[c]) {
                Column column = columns().get(c);
                Column.OnColumnItemClickListener listener = column.getOnColumnItemClickListener();
                if (listener == null) return false;
                Object data = row < column.getDatas().size() ? column.getDatas().get(row) : null;
                listener.onClick(column, text(data), data, row);
                return true;
            }
            left += colWidths[c];
        }
        return false;
    }

    private void drawText(Canvas canvas, String s, FontStyle style, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(style.getTextSize());
        paint.setColor(color);
        canvas.drawText(s, rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(config.contentGridStyle.getWidth());
        paint.setColor(config.contentGridStyle.getColor());
        canvas.drawRect(rect, paint);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDraw(Canvas canvas) {
        if (tableData == null) return;
        measureTable();
        List<Column> cols = columns();
        int rows = tableData.getLineSize(), y = 0;
        if (config.showTableTitle && !text(tableData.getTableName()).isEmpty()) {
            rect.set(0, 0, contentWidth, rowHeight);
            drawText(canvas, tableData.getTableName(), config.tableTitleStyle, config.tableTitleStyle.getTextColor());
            y += rowHeight;
        }
        if (config.showXSequence) {
            int left = seqWidth;
            for (int c = 0; c < cols.size(); c++) {
                rect.set(left, y, left + colWidths[c], y + rowHeight);
                drawGrid(canvas);
                // Letters wrap after Z, so the 27th column shows A again, while the library goes
                // on with AA.
                drawText(canvas, String.valueOf((char) ('A' + c % 26)), config.columnTitleStyle, config.columnTitleStyle.getTextColor());
                left += colWidths[c];
            }
            y += rowHeight;
        }
        if (hasColumnTitles()) {
            int left = seqWidth;
            for (int c = 0; c < cols.size(); c++) {
                rect.set(left, y, left + colWidths[c], y + rowHeight);
                drawGrid(canvas);
                drawText(canvas, text(cols.get(c).getColumnName()), config.columnTitleStyle, config.columnTitleStyle.getTextColor());
                left += colWidths[c];
            }
            y += rowHeight;
        }
        int left = seqWidth;
        for (int c = 0; c < cols.size(); c++) {
            Column column = cols.get(c);
            ICountFormat count = column.getCountFormat();
            if (count != null) count.clearCount();
            for (int r = 0; r < rows; r++) {
                Object data = r < column.getDatas().size() ? column.getDatas().get(r) : null;
                if (count != null) count.count(data);
                rect.set(left, y + r * rowHeight, left + colWidths[c], y + (r + 1) * rowHeight);
                CellInfo cell = new CellInfo();
                cell.data = data;
                cell.row = r;
                cell.col = c;
                cell.column = column;
                cell.value = text(data);
                int color = config.contentStyle.getTextColor();
                if (config.contentCellBackgroundFormat != null) {
                    config.contentCellBackgroundFormat.drawBackground(canvas, rect, cell, paint);
                    int custom = config.contentCellBackgroundFormat.getTextColor(cell);
                    if (custom != TableConfig.INVALID_COLOR) color = custom;
                }
                drawGrid(canvas);
                if (column.getDrawFormat() != null) column.getDrawFormat().draw(canvas, rect, data, cell.value, r);
                else drawText(canvas, cell.value, config.contentStyle, color);
            }
            if (tableData.isShowCount() && count != null) {
                rect.set(left, y + rows * rowHeight, left + colWidths[c], y + (rows + 1) * rowHeight);
                drawText(canvas, text(count.getCountString()), config.countStyle, config.countStyle.getTextColor());
            }
            left += colWidths[c];
        }
        if (config.showYSequence) drawYSequence(canvas, y, rows);
    }

    private void drawYSequence(Canvas canvas, int top, int rows) {
        int x = config.fixedYSequence ? getScrollX() : 0;
        rect.set(x, top, x + seqWidth, top + rows * rowHeight);
        if (config.ySequenceBackground != null) config.ySequenceBackground.drawBackground(canvas, rect, paint);
        for (int r = 0; r < rows; r++) {
            rect.set(x, top + r * rowHeight, x + seqWidth, top + (r + 1) * rowHeight);
            int color = config.ySequenceStyle.getTextColor();
            if (config.ySequenceCellBgFormat != null) {
                config.ySequenceCellBgFormat.drawBackground(canvas, rect, r + 1, paint);
                int custom = config.ySequenceCellBgFormat.getTextColor(r + 1);
                if (custom != TableConfig.INVALID_COLOR) color = custom;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(config.contentGridStyle.getColor());
            config.tableGridFormat.drawYSequenceGrid(canvas, r + 1, rect, paint);
            Paint seqPaint = config.getPaint();
            seqPaint.setTextSize(config.ySequenceStyle.getTextSize());
            seqPaint.setColor(color);
            tableData.getYSequenceFormat().draw(canvas, r + 1, rect, config);
        }
    }
}
