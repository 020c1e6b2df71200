/*
 * Turns a SingleBarData into the text of a horizontal bar-chart option script. parse builds two
 * comma-joined fragments, one quoted label per titleList entry and one {name,value} object per
 * barDataList entry, and swaps them into the js template at their markers. The values land in the
 * script variable appusage_data, which the single bar series reads, while the labels fill the
 * category y axis; the two lists are matched only by position. Each bar's label shows its name
 * rather than its value.
 */
package com.dalrerel.cloudcoach.widget.chartsview

class SingleBarParse : ParseItem {
    companion object{
        private val KEY_DATA = "*#06#1"
        private val KEY_TITLE= "*#06#2"
        /**
         * The x axis is a hidden value axis and the y axis is the category axis, so bars run left
         * to right. The label formatter returns params.data.name, which is why each data object
         * carries a name. The bar fill is a left-to-right gradient that
         * echarts.graphic.LinearGradient builds when the script runs.
         */
        private val js="var appusage_data = [" + KEY_DATA + "];\n" +
                "option = {\n" +
                "    \"title\": {\n" +
                "        \"text\": \"\",\n" +
                "        \"textStyle\": {\n" +
                "            \"color\": \"#515151f\",\n" +
                "            \"fontWeight\": \"bold\",\n" +
                "            \"fontSize\": 14\n" +
                "        },\n" +
                "        \"top\": \"4%\",\n" +
                "        \"left\": \"2.2%\"\n" +
                "    },\n" +
                "    \"tooltip\": {\n" +
                "        \"trigger\": \"axis\",\n" +
                "        \"axisPointer\": { // 坐标轴指示器，坐标轴触发有效\n" +
                "            \"type\": \"shadow\" // 默认为直线，可选为：\"line\" | \"shadow\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"grid\": {\n" +
                "        \"left\": \"1%\",\n" +
                "        \"right\": \"10%\",\n" +
                "        \"bottom\": \"1%\",\n" +
                "        \"top\": \"1%\",\n" +
                "        \"containLabel\": true\n" +
                "    }," +
                "    \"yAxis\": [{\n" +
                "        \"type\": \"category\",\n" +
                "        \"data\": [" + KEY_TITLE + "],\n" +
                "        \"axisLine\": {\n" +
                "            \"show\": false\n" +
                "        },\n" +
                "        \"axisTick\": {\n" +
                "            \"show\": false,\n" +
                "            \"alignWithLabel\": true\n" +
                "        },\n" +
                "        \"axisLabel\": {\n" +
                "            \"textStyle\": {\n" +
                "                \"color\": \"#515151\"\n" +
                "            }\n" +
                "        }\n" +
                "    }],\n" +
                "    \"xAxis\": [{\n" +
                "        \"type\": \"value\",\n" +
                "        \"axisLine\": {\n" +
                "            \"show\": false\n" +
                "        },\n" +
                "        \"axisTick\": {\n" +
                "            \"show\": false\n" +
                "        },\n" +
                "        \"axisLabel\": {\n" +
                "            \"show\": false\n" +
                "        },\n" +
                "        \"splitLine\": {\n" +
                "            \"show\": false\n" +
                "        }\n" +
                "    }],\n" +
                "\n" +
                "    \"series\": [{\n" +
                "        \"name\": \"\",\n" +
                "        \"type\": \"bar\",\n" +
                "        \"data\": appusage_data,\n" +
                "        \"barCategoryGap\": \"35%\",\n" +
                "            barWidth: '25',\n" +
                "        \"label\": {\n" +
                "            \"normal\": {\n" +
                "                \"show\": true,\n" +
                "                \"position\": \"right\",\n" +
                "                \"formatter\": function(params) {\n" +
                "                    return params.data.name;\n" +
                "                },\n" +
                "                \"textStyle\": {\n" +
                "                    \"color\": \"#515151\" //color of value\n" +
                "                }\n" +
                "            }\n" +
                "        },\n" +
                "        \"itemStyle\": {\n" +
                "            \"normal\": {\n" +
                "                \"color\": new echarts.graphic.LinearGradient(0, 0, 1, 0, [{\n" +
                "                    \"offset\": 0,\n" +
                "                    \"color\": \"#99CD60\" // 0% 处的颜色\n" +
                "                }, {\n" +
                "                    \"offset\": 1,\n" +
                "                    \"color\": \"#AEE077\" // 100% 处的颜色\n" +
                "                }], false)\n" +
                "            }\n" +
                "        }\n" +
                "    }]\n" +
                "};"

    }

    /**
     * The cast has no null form, so a null or non-SingleBarData item throws. Empty lists give an
     * empty appusage_data array and an empty category list.
     */
    override fun parse(item: Any?): String {
        val barData:SingleBarData = item as SingleBarData
        val title = getTitleValue(barData)
        val data  = getValue(barData)
        return js.replace(KEY_TITLE,title).replace(KEY_DATA,data)
    }

    private fun getValue(singleBarData: SingleBarData):String{
        val builder = StringBuilder()
        for (item in singleBarData.barDataList){
            // Every fragment is non-empty, so the builder is empty only before the first bar, and
            // a comma precedes every later one.
            if (builder.isNotEmpty()){
                builder.append(",")
            }
            // A bar named Mon gives {name:'Mon',value:<formatted value>}. The name is escaped
            // because it sits between single quotes and is later shown as the bar label.
            val data = "{name:'"+escapeJs(item.name)+"',value:" + ChartsUtils.floatToFormatStr(item.value)+"}"
            builder.append(data)
        }
        return builder.toString()
    }

    /**
     * Labels are emitted in titleList order and must line up with barDataList by position.
     */
    private fun getTitleValue(singleBarData: SingleBarData):String{
        val builder = StringBuilder()
        for (item in singleBarData.titleList){
            if (builder.isNotEmpty()){
                builder.append(",")
            }
            // Labels Mon and Tue give 'Mon','Tue', the array body for the yAxis data.
            builder.append("'"+escapeJs(item)+"'")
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
