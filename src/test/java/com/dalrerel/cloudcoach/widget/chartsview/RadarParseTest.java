/*
 * Builds a one-indicator, one-series radar chart whose series name holds an apostrophe, and checks
 * that the generated script escapes it as backslash-quote in the legend data, legend selection and
 * series entries.
 */
package com.dalrerel.cloudcoach.widget.chartsview;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RadarParseTest {
    @Test
    public void escapesNamesInLegendSelectionAndSeries() {
        RadarData data = new RadarData();
        RadarIndicator indicator = new RadarIndicator();
        indicator.setText("Deal");
        indicator.setMax(5f);
        data.getRadarIndicatorList().add(indicator);
        ChartsData series = new ChartsData();
        series.setName("O'Neil");
        series.setSelected(false);
        series.getData().add(3f);
        data.getChartsDataList().add(series);

        String js = new RadarParse().parse(data);

        // Left unescaped, the apostrophe would end the script's single-quoted string early.
        assertTrue(js, js.contains("data: ['O\\'Neil']"));
        assertTrue(js, js.contains("selected:{'O\\'Neil':false}"));
        assertTrue(js, js.contains("{name : 'O\\'Neil',value : [3"));
        // The 5f maximum is written as 5.0, the form Java gives a float turned into text.
        assertTrue(js, js.contains("max: 5.0"));
    }
}
