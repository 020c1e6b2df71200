/*
 * Turns a StackBarData into the text of a stacked area-line chart option script. parse builds the
 * legend names and series objects from chartsDataList and the x-axis labels from xAxisList, then
 * replaces the three markers in the js template. Every series object shares one stack name, so the
 * lines pile on each other. Only the final series uses LAST_DATA, which adds value labels above
 * its points, the top of the stack. Each series' data array lines up with xAxisList by index.
 */
package com.dalrerel.cloudcoach.widget.chartsview

class StackParse : ParseItem {
    companion object{
        private val KEY_LEGEND = "*#06#1"
        private val KEY_X_AXIS = "*#06#2"
        private val KEY_DATA   = "*#06#3"
        /**
         * Format strings for one series: the first %s is the escaped name and the second is the
         * comma-joined values from getValueData. LAST_DATA differs only by its label block.
         */
        private val NORMAL_DATA = "{name:'%s',type:'line',stack: '总量',areaStyle: {normal: {}},data:[%s]}"
        private val LAST_DATA   = "{name:'%s',type:'line',stack: '总量',label: {normal: {show: true,position: 'top'}},areaStyle: {normal: {}},data:[%s]}"

        /**
         * The category x axis has boundaryGap false, which puts the first and last points on the
         * axis ends. Two inside-type dataZoom entries act on x axis 0, and parse fills the series
         * array body.
         */
        private val js = "var option = {\n" +
                "    tooltip : {\n" +
                "        trigger: 'axis'\n" +
                "    },\n" +
                "    legend: {\n" +
                "        type:'scroll',\n"+
                "        data:[$KEY_LEGEND],\n"+
                "                itemWidth: 50,\n"+
                "                itemHeight: 20\n"+
                "    },\n" +
                "    color: ['#FF9766', '#AF97DB', '#46C1DF', '#9FD564', '#F3BD60','#90E594'],\n" +
                "    toolbox: {\n" +
                "        show:false," +
                "        feature: {\n" +
                "            saveAsImage: {}\n" +
                "        }\n" +
                "    },\n" +

                "    dataZoom: [{\n" +
                "             type: 'inside',\n" +
                "                show: true,\n" +
                "                xAxisIndex: [0],\n" +
                "                handleSize: 20, //滑动条的 左右2个滑动条的大小\n" +
                "                height: 8, //组件高度\n" +
                "                left: 30, //左边的距离\n" +
                "                right: 20, //右边的距离\n" +
                "                bottom: 30, //右边的距离\n" +
                "                handleColor: '#ddd', //h滑动图标的颜色\n" +
                "                handleStyle: {\n" +
                "                    borderColor: \"#cacaca\",\n" +
                "                    borderWidth: \"1\",\n" +
                "                    shadowBlur: 2,\n" +
                "                    background: \"#ddd\",\n" +
                "                    shadowColor: \"#ddd\",\n" +
                "                },"+
                "    }, {\n" +
                "        type: 'inside',\n" +
                "        xAxisIndex: [0],\n" +
                "        start: 100,\n" +
                "        end: 100\n" +
                "    }, ],"+

                "    grid: {\n" +
                "        left: '0%',\n" +
                "        right: '10%',\n" +
                "        bottom: '0%',\n" +
                "        top: '20%',\n" +
                "        containLabel: true\n" +
                "    },\n" +
                "    xAxis : [\n" +
                "        {\n" +
                "        axisLine: {\n" +
                "            lineStyle: {\n" +
                "                color: '#515151',\n" +
                "                width: 1, //这里是为了突出显示加上的  \n" +
                "            }\n" +
                "        },"+
                "          axisLabel : {\n" +
                "                show:true,\n" +
                "                interval: 'auto', \n" +
                "                formatter: '{value}',\n" +
                "                textStyle: {color: '#515151',fontFamily: 'sans-serif',fontSize: 10}\n" +
                "            },"+
                "            type : 'category',\n" +
                "            boundaryGap : false,\n" +
                "            data : [$KEY_X_AXIS]\n" +
                "        }\n" +
                "    ],\n" +
                "    yAxis : [\n" +
                "        {\n" +
                "        axisLine: {\n" +
                "            lineStyle: {\n" +
                "                color: '#515151',\n" +
                "                width: 1, //这里是为了突出显示加上的  \n" +
                "            }\n" +
                "        }," +
                "            type : 'value'\n" +
                "        }\n" +
                "    ],\n" +
                "    series : [" +
                "$KEY_DATA"+
                "]};\n"
    }
    /**
     * The non-null cast throws for a null or foreign item. Empty lists leave the legend, x axis
     * and series arrays empty.
     */
    override fun parse(item: Any?): String {
        val stackBarData:StackBarData = item as StackBarData
        val title:String = getLegendTitleValue(stackBarData)
        val data:String  = getDataValue(stackBarData)
        val xAxis:String = getXAxisTitleValue(stackBarData)
        return js.replace(KEY_LEGEND,title).replace(KEY_DATA,data).replace(KEY_X_AXIS,xAxis)
    }

    private fun getLegendTitleValue(stackBarData: StackBarData):String{
        val builder = StringBuilder()
        for (item in stackBarData.chartsDataList){
            // A comma goes before every legend entry but the first, since each appended entry is
            // at least a pair of quotes.
            if (builder.isNotEmpty()){
                builder.append(",")
            }
            builder.append("'"+escapeJs(item.name)+"'")
        }
        return builder.toString()
    }

    private fun getXAxisTitleValue(stackBarData: StackBarData):String{
        val builder = StringBuilder()
        for (item in stackBarData.xAxisList){
            if (builder.isNotEmpty()){
                builder.append(",")
            }
            // Double quotes are dropped rather than escaped before quoting, so a label a"b becomes
            // 'ab'.
            val s = item.replace("\"","")
            builder.append("'"+escapeJs(s)+"'")
        }
        return builder.toString()
    }

    private fun getValueData(dataList:MutableList<Float>?):String{
        val builder = java.lang.StringBuilder()
        // data must be non-null or the !! throws. With values 1 and 2, the result is their two
        // formatted forms joined by a comma.
        for (item in dataList!!){
            if (builder.isNotEmpty()){
                builder.append(",")
            }

            builder.append(ChartsUtils.floatToFormatStr(item))
        }
        return builder.toString()
    }

    private fun getDataValue(stackBarData: StackBarData):String{
        val builder = java.lang.StringBuilder()
        // index counts the series so the last one can be told apart from the rest.
        var index  = 0
        for (item in stackBarData.chartsDataList){
            if (builder.isNotEmpty()){
                builder.append(",")
            }
            // With three series, indexes 0 and 1 use NORMAL_DATA and index 2 uses LAST_DATA. A
            // single series gets LAST_DATA, and an empty list writes no series at all.
            val data = if (index == stackBarData.chartsDataList.size -1){
                String.format(LAST_DATA,escapeJs(item.name),getValueData(item.data))
            }else{
                String.format(NORMAL_DATA,escapeJs(item.name),getValueData(item.data))
            }
            index ++
            builder.append(data)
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
