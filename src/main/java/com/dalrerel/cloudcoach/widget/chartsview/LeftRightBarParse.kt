/*
 * Turns a LeftRightBarData into JavaScript source that declares a label list myData and assigns a
 * chart option with two mirrored bar series around a central label column. parse casts its input,
 * builds comma-separated single-quoted lists from leftValue, rightValue and titleList, then
 * substitutes them and the two titles into the fixed template js by plain text replacement of
 * placeholder tokens. Every string that enters the template first passes through escapeJs, so
 * quotes, line breaks and angle brackets in the data reach the script as escape sequences. The
 * class keeps no mutable state, so one instance can serve repeated calls.
 */
package com.dalrerel.cloudcoach.widget.chartsview

/**
 * One ParseItem implementation; it accepts only LeftRightBarData and returns script text rather
 * than parsing anything.
 */
class LeftRightBarParse : ParseItem {
    /**
     * Builds the three lists first, then runs five replace calls over the shared template; js
     * itself is never modified, since each replace returns a new string.
     */
    override fun parse(t: Any?): String {
        // The unchecked cast throws if t is null or any other type; no fallback output is
        // produced.
        val data = t as LeftRightBarData
        val leftValue = getLeftValue(data)
        val rightValue = getRightValue(data)
        // String.replace swaps every occurrence, and each title token appears twice in js, in the
        // legend data and in its series name, so both receive the same quoted title. Titles are
        // quoted here, while the three lists arrive already quoted. Each list token sits inside
        // brackets in the template, so an empty list yields data: [] or myData = [].
        return js.replace(KEY_LEFT_TITLE, "'" + escapeJs(data.leftTitle) + "'")
            .replace(KEY_RIGHT_TITLE, "'" + escapeJs(data.rightTitle) + "'")
            .replace(KEY_LEFT_VALUE, leftValue)
            .replace(KEY_RIGHT_VALUE, rightValue)
            .replace(KEY_TITLE, getTitleValue(data))
    }

    private fun escapeJs(value: Any?): String {
        val text = value.toString()
        val builder = StringBuilder()
        // The index is needed to look one character ahead in the backslash branch.
        for ((i, c) in text.withIndex()) {
            // A backslash followed by n is kept as a single backslash, so the two-character
            // sequence backslash-n, as built by ChartsUtils.splitName, reaches the script as a
            // newline escape; any other backslash is doubled, e.g. C:\x becomes C:\\x. U+2028 and
            // U+2029 are escaped because older JavaScript treats them as line terminators inside
            // string literals.
            when (c) {
                '\\' -> builder.append(if (i + 1 < text.length && text[i + 1] == 'n') "\\" else "\\\\")
                '\'' -> builder.append("\\'")
                '"' -> builder.append("\\\"")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '<' -> builder.append("\\u003c")
                '>' -> builder.append("\\u003e")
                '\u2028' -> builder.append("\\u2028")
                '\u2029' -> builder.append("\\u2029")
                else -> builder.append(c)
            }
        }
        // The result carries no surrounding quotes; callers add them.
        return builder.toString()
    }

    /**
     * Joins leftValue as quoted JS strings with commas and no trailing comma, e.g. ["3", "5"]
     * gives '3','5'. The values stay strings in the script, not numbers.
     */
    private fun getLeftValue(leftRightBarData: LeftRightBarData): String {
        val builder = StringBuilder()
        for (s in leftRightBarData.leftValue) {
            // The separator check works even for empty strings, because each item adds at least
            // its two quote characters.
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            // Escapes before quoting, so a quote inside the value cannot close the literal.
            builder.append("'" + escapeJs(s) + "'")
        }
        return builder.toString()
    }

    /**
     * Same join as getLeftValue, applied to rightValue; the result fills the right series, which
     * is bound to axis index 2.
     */
    private fun getRightValue(leftRightBarData: LeftRightBarData): String {
        val builder = StringBuilder()
        for (s in leftRightBarData.rightValue) {
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append("'" + escapeJs(s) + "'")
        }
        return builder.toString()
    }

    /**
     * Same join applied to titleList; the result becomes myData, whose entries the middle category
     * axis shows as labels.
     */
    private fun getTitleValue(leftRightBarData: LeftRightBarData): String {
        val builder = StringBuilder()
        for (s in leftRightBarData.titleList) {
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append("'" + escapeJs(s) + "'")
        }
        return builder.toString()
    }

    /**
     * The five tokens differ only in their last digit and all have the same length, so no token is
     * a prefix of another.
     */
    companion object {
        private const val KEY_TITLE = "*#06#1"
        private const val KEY_LEFT_TITLE = "*#06#2"
        private const val KEY_RIGHT_TITLE = "*#06#3"
        private const val KEY_LEFT_VALUE = "*#06#4"
        private const val KEY_RIGHT_VALUE = "*#06#5"
        /**
         * Template with five placeholder tokens; its first line is a JS comment. Three grids sit
         * side by side: left and right are each 48% wide and the middle is 0%. The left value axis
         * is inverse, so left bars grow leftward from the centre, and only the middle category
         * axis shows labels. Values pair with titles by position; list lengths are never checked
         * against each other. The script assigns option without var.
         */
        private val js = "//*中间显示的数据*/\n" +
                "var myData = [" + KEY_TITLE + "];\n" +
                "option = {\n" +
                "        title: {\n" +
                "            text: '',\n" +
                "            x: 'center',\n" +
                "            textStyle: {\n" +
                "                color: '#ffffff'\n" +
                "            }\n" +
                "        },\n" +
                "    tooltip: {\n" +
                "        trigger: 'item',\n" +
                "        axisPointer: {\n" +
                "            type: 'shadow'\n" +
                "        },\n" +
                "    },        legend: {\n" +
                "                data: [" + KEY_LEFT_TITLE + ", " + KEY_RIGHT_TITLE + "],\n" +
                "                top: 0,\n" +
                "                center: true,\n" +
                "                textStyle: {\n" +
                "                    color: '#515151',\n" +
                "                    textAlign :'center'\n" +
                "                },\n" +
                "                itemGap:50,\n" +
                "                itemWidth: 30,\n" +
                "                itemHeight: 20\n" +
                "        },\n" +
                "        grid: [{\n" +
                "            show: false,\n" +
                "            left: '1%',\n" +
                "            top: 30,\n" +
                "            bottom: 10,\n" +
                "            containLabel: true,\n" +
                "            width: '48%'\n" +
                "        }, {\n" +
                "            show: false,\n" +
                "            left: '51%',\n" +
                "            top: 30,\n" +
                "            bottom: 30,\n" +
                "            width: '0%'\n" +
                "        }, {\n" +
                "            show: false,\n" +
                "            right: '1%',\n" +
                "            top: 30,\n" +
                "            bottom: 10,\n" +
                "            containLabel: true,\n" +
                "            width: '48%'\n" +
                "        }, ],\n" +
                "        xAxis: [{\n" +
                "            type: 'value',\n" +
                "            inverse: true,\n" +
                "            axisLine: {\n" +
                "                show: false,\n" +
                "            },\n" +
                "            axisTick: {\n" +
                "                show: false,\n" +
                "            },\n" +
                "            position: 'bottom',\n" +
                "            axisLabel: {\n" +
                "                show: false,\n" +
                "                textStyle: {\n" +
                "                    color: '#515151',\n" +
                "                    fontSize: 12\n" +
                "                }\n" +
                "            },\n" +
                "            splitLine: {\n" +
                "                show:false,\n" +
                "                lineStyle: {\n" +
                "                    color: '#57617f',\n" +
                "                    width: 1,\n" +
                "                    type: 'solid'\n" +
                "                }\n" +
                "            }\n" +
                "        }, {\n" +
                "            gridIndex: 1,\n" +
                "            show: false,\n" +
                "        }, {\n" +
                "            gridIndex: 2,\n" +
                "            type: 'value',\n" +
                "            axisLine: {\n" +
                "                show: false,\n" +
                "            },\n" +
                "            axisTick: {\n" +
                "                show: false,\n" +
                "            },\n" +
                "            position: 'bottom',\n" +
                "            axisLabel: {\n" +
                "                show: false,\n" +
                "                textStyle: {\n" +
                "                    color: '#515151',\n" +
                "                    fontSize: 12,\n" +
                "                },\n" +
                "            },\n" +
                "            splitLine: {\n" +
                "                show:false,\n" +
                "                lineStyle: {\n" +
                "                    color: '#57617f',\n" +
                "                    width: 1,\n" +
                "                    type: 'solid',\n" +
                "                },\n" +
                "            },\n" +
                "        }, ],\n" +
                "        yAxis: [{\n" +
                "            type: 'category',\n" +
                "            inverse: true,\n" +
                "            position: 'right',\n" +
                "            axisLine: {\n" +
                "                show: false,\n" +
                "            },\n" +
                "            axisTick: {\n" +
                "                show: false\n" +
                "            },\n" +
                "            axisLabel: {\n" +
                "                show: false,\n" +
                "            },\n" +
                "            data: [],\n" +
                "\n" +
                "        }, {\n" +
                "            gridIndex: 1,\n" +
                "            type: 'category',\n" +
                "            inverse: true,\n" +
                "            position: 'left',\n" +
                "            axisLine: {\n" +
                "                show: false\n" +
                "            },\n" +
                "            axisTick: {\n" +
                "                show: false\n" +
                "            },\n" +
                "            axisLabel: {\n" +
                "                show: true,\n" +
                "            },\n" +
                "            data:myData.map(function(value) {\n" +
                "                return {\n" +
                "                    value: value,\n" +
                "                    textStyle:{\n" +
                "                        align: 'center',\n" +
                "                        color:'#515151',\n" +
                "                        fontSize: 12,\n" +
                "\n" +
                "                    }\n" +
                "                }\n" +
                "            }),\n" +
                "        }, {\n" +
                "            gridIndex: 2,\n" +
                "            type: 'category',\n" +
                "            inverse: true,\n" +
                "            position: 'left',\n" +
                "            axisLine: {\n" +
                "                show: false\n" +
                "            },\n" +
                "            axisTick: {\n" +
                "                show: false\n" +
                "            },\n" +
                "            axisLabel: {\n" +
                "                show: false,\n" +
                "            },\n" +
                "            data: [],\n" +
                "        }, ],\n" +
                "        series: [{\n" +
                "            name: " + KEY_LEFT_TITLE + ",\n" +
                "            type: 'bar',\n" +
                "            barGap: 20,\n" +
                "            barWidth: '25',\n" +
                "            label: {\n" +
                "                normal: {\n" +
                "                    show: true,\n" +
                "                    color: 'red',\n" +
                "                    position: 'insideRight',\n" +
                "                    textStyle: {\n" +
                "                        color: '#515151',\n" +
                "                    }\n" +
                "\n" +
                "                },\n" +
                "                emphasis: {\n" +
                "                    show: false,\n" +
                "                },\n" +
                "            },\n" +
                "            itemStyle: {\n" +
                "                normal: {\n" +
                "                    color: '#36c5e7',\n" +
                "                    barBorderRadius: [0, 0, 0, 0],\n" +
                "                },\n" +
                "                emphasis: {\n" +
                "                    show: false,\n" +
                "                },\n" +
                "            },\n" +
                "            data: [" + KEY_LEFT_VALUE + "]\n" +
                "        }, {\n" +
                "            name:" + KEY_RIGHT_TITLE + ",\n" +
                "            type: 'bar',\n" +
                "            barGap: 20,\n" +
                "            barWidth: '25',\n" +
                "            xAxisIndex: 2,\n" +
                "            yAxisIndex: 2,\n" +
                "            label: {\n" +
                "                normal: {\n" +
                "                    show: true,\n" +
                "                    color: 'red',\n" +
                "                    position: 'insideLeft',\n" +
                "                    textStyle: {\n" +
                "                        color: '#515151',\n" +
                "                    }\n" +
                "\n" +
                "                },\n" +
                "            },\n" +
                "            itemStyle: {\n" +
                "                normal: {\n" +
                "                    color: '#e68b55',\n" +
                "                    barBorderRadius: [0, 0, 0, 0],\n" +
                "\n" +
                "                },\n" +
                "                emphasis: {\n" +
                "                    show: false,\n" +
                "                },\n" +
                "            },\n" +
                "            data: [" + KEY_RIGHT_VALUE + "],\n" +
                "        }]\n" +
                "    };"
    }
}
