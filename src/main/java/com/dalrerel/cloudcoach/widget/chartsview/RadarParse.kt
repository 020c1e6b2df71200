/*
 * Builds the text of a radar-chart option script from a RadarData. parse casts the input, and four
 * helpers each turn one list into a comma-joined JavaScript fragment that replaces its marker in
 * the fixed js template. Indicators come from radarIndicatorList. Legend entries, series values
 * and legend selection all come from chartsDataList in the same order, so each series name appears
 * in all three of those fragments. Every name passes through escapeJs so it can sit inside a
 * single-quoted literal.
 */
package com.dalrerel.cloudcoach.widget.chartsview

class RadarParse : ParseItem {

    companion object{
        private val KEY_LEGEND  = "*#06#1"
        private val KEY_TITLE   = "*#06#2"
        private val KEY_DATA    = "*#06#3"
        private val KEY_SELECTED= "*#06#4"
        /**
         * Fixed ECharts option text. Each KEY_ marker appears once, inside legend.data,
         * legend.selected, radar.indicator and the series data, and parse swaps it for a fragment.
         */
        private val js = "option = {\n" +
                "    title: {\n" +
                "        text: ''\n" +
                "    },\n" +
                "    color: ['#FF9766', '#AF97DB', '#46C1DF', '#9FD564', '#F3BD60','#90E594'],\n"+
                "    tooltip: {},\n" +
                "    legend: {\n" +
                "        type:'scroll',\n"+
                "        data: [$KEY_LEGEND],\n"+
                "                itemWidth: 30,\n"+
                "                itemHeight: 20,\n"+
                "                selected:{$KEY_SELECTED}"+
                "    },\n" +
                "    radar: {\n" +
                "        center: ['50%', '160'],"+
                "            radius: 80,\n"+
                "            startAngle: 90,"+

                "        // shape: 'circle',\n" +
                "        indicator: [\n" +
                "$KEY_TITLE]\n" +
                "    },\n" +
                "    series: [{\n" +
                "        name: '',\n" +
                "        type: 'radar',\n" +
                "        areaStyle: {normal: {}},\n" +
                "        data : [\n" +
                "$KEY_DATA" +
                "        ]\n" +
                "    }]\n" +
                "};"
    }
    /**
     * A null item gives a null radarData, so every helper returns an empty string and the option
     * ends up with empty arrays and an empty selected object. A non-null item of any other type
     * makes the cast throw.
     */
    override fun parse(item: Any?): String {
        val radarData:RadarData? = item as RadarData?
        val legend = getLegendValue(radarData)
        val title  = getTitleValue(radarData)
        val data   = getDataValue(radarData)
        val selected = getKeySelectedValue(radarData)
        return js.replace(KEY_LEGEND,legend).replace(KEY_TITLE,title).replace(KEY_DATA,data).replace(KEY_SELECTED,selected)
    }

    private fun getTitleValue(radarData: RadarData?):String{
        val builder = StringBuilder()
        radarData?.radarIndicatorList?.let {
            for (item in it){
                if (builder.isNotEmpty()){
                    builder.append(",")
                }
                // text must be non-null or the !! throws; the escaped text then goes through
                // ChartsUtils.splitName before it is quoted.
                val name = ChartsUtils.splitName(escapeJs(item.text!!))
                val title = String.format("{ name: '%s', max: %s,color:'#515151'}",name,item.max)
                builder.append(title)
            }
        }
        return builder.toString()
    }

    private fun getLegendValue(radarData: RadarData?):String{
        val builder = StringBuilder()
        radarData?.chartsDataList?.let {
            for (item in it){
                if (builder.isNotEmpty()){
                    builder.append(",")
                }
                val legend = String.format("'%s'",escapeJs(item.name))
                builder.append(legend)
            }
        }
        return builder.toString()
    }

    private fun getDataValue(radarData: RadarData?):String{
        val builder = StringBuilder()
        radarData?.chartsDataList?.let {
            for (item in it){
                if (builder.isNotEmpty()){
                    builder.append(",")
                }
                // Two series A and B give {name : 'A',value : [...]},{name : 'B',value : [...]},
                // with each value list built by getDataStr.
                val data = String.format("{name : '%s',value : [%s]}",escapeJs(item.name),getDataStr(item.data))
                builder.append(data)
            }
        }
        return builder.toString()
    }

    private fun getKeySelectedValue(radarData: RadarData?):String{
        val builder = StringBuilder()
        radarData?.chartsDataList?.let {
            for (item in it){
                if (builder.isNotEmpty()){
                    builder.append(",")
                }
                // With series A selected and B not, this yields 'A':true,'B':false, a legend
                // selected map keyed by the same escaped names as the legend data, so B starts
                // switched off.
                val boolValue = if (item.isSelected) "true" else "false"
                val data = String.format("'%s':%s",escapeJs(item.name),boolValue)
                builder.append(data)
            }
        }
        return builder.toString()
    }

    /**
     * A null list yields an empty value array. Otherwise each float is formatted by
     * ChartsUtils.floatToFormatStr, and a comma goes before each entry once anything has been
     * written.
     */
    private fun getDataStr(list:MutableList<Float>?):String{
        if (list == null){
            return ""
        }
        val builder = StringBuilder()
        for (item in list){
            if (builder.isNotEmpty()){
                builder.append(",")
            }
            val s = ChartsUtils.floatToFormatStr(item)
            builder.append(s)
        }

        return builder.toString()
    }

    private fun escapeJs(value: Any?): String {
        val text = value.toString()
        val builder = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '\\' -> builder.append("\\\\")
                '\'' -> builder.append("\\'")
                '"' -> builder.append("\\\"")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '<' -> builder.append("\\u003C")
                '>' -> builder.append("\\u003E")
                '\u2028' -> builder.append("\\u2028")
                '\u2029' -> builder.append("\\u2029")
                else -> builder.append(c)
            }
        }
        return builder.toString()
    }

}
