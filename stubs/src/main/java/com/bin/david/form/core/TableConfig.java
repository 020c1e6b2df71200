// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.core;

import android.graphics.Paint;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.format.bg.IBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.format.grid.IGridFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.style.LineStyle;

/**
 * Holds only the settings listed here; SmartTable's TableConfig also carries cell padding and many
 * other drawing options.
 */
public class TableConfig {
    /** From a cell format's getTextColor: use the style's colour. */
    public static final int INVALID_COLOR = 0x00FFFFFE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    FontStyle contentStyle = new FontStyle(), ySequenceStyle = new FontStyle(), columnTitleStyle = new FontStyle(),
            tableTitleStyle = new FontStyle(), countStyle = new FontStyle();
    LineStyle contentGridStyle = new LineStyle();
    boolean showXSequence = true, showYSequence = true, showTableTitle = true, showColumnTitle = true;
    boolean fixedYSequence, fixedXSequence;
    IGridFormat tableGridFormat = new BaseGridFormat();
    ICellBackgroundFormat<CellInfo> contentCellBackgroundFormat;
    ICellBackgroundFormat<Integer> ySequenceCellBgFormat;
    IBackgroundFormat ySequenceBackground;

    public Paint getPaint() {
        return paint;
    }

    public void setContentStyle(FontStyle s) {
        contentStyle = s;
    }

    public FontStyle getYSequenceStyle() {
        return ySequenceStyle;
    }

    public void setYSequenceStyle(FontStyle s) {
        ySequenceStyle = s;
    }

    public FontStyle getColumnTitleStyle() {
        return columnTitleStyle;
    }

    public void setColumnTitleStyle(FontStyle s) {
        columnTitleStyle = s;
    }

    public void setTableTitleStyle(FontStyle s) {
        tableTitleStyle = s;
    }

    public FontStyle getCountStyle() {
        return countStyle;
    }

    public void setCountStyle(FontStyle s) {
        countStyle = s;
    }

    public void setContentGridStyle(LineStyle s) {
        contentGridStyle = s;
    }

    public boolean isShowXSequence() {
        return showXSequence;
    }

    public void setShowXSequence(boolean b) {
        showXSequence = b;
    }

    public void setShowYSequence(boolean b) {
        showYSequence = b;
    }

    public void setShowTableTitle(boolean b) {
        showTableTitle = b;
    }

    public void setShowColumnTitle(boolean b) {
        showColumnTitle = b;
    }

    public boolean isFixedYSequence() {
        return fixedYSequence;
    }

    public void setFixedYSequence(boolean b) {
        fixedYSequence = b;
    }

    public void setFixedXSequence(boolean b) {
        fixedXSequence = b;
    }

    public IGridFormat getTableGridFormat() {
        return tableGridFormat;
    }

    public void setTableGridFormat(IGridFormat f) {
        tableGridFormat = f;
    }

    public void setContentCellBackgroundFormat(ICellBackgroundFormat<CellInfo> f) {
        contentCellBackgroundFormat = f;
    }

    public ICellBackgroundFormat<Integer> getYSequenceCellBgFormat() {
        return ySequenceCellBgFormat;
    }

    public void setYSequenceCellBgFormat(ICellBackgroundFormat<Integer> f) {
        ySequenceCellBgFormat = f;
    }

    public void setYSequenceBackground(IBackgroundFormat f) {
        ySequenceBackground = f;
    }
}
