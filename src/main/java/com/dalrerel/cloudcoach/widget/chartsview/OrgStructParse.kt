/*
 * Turns an OrgStructData tree into a JavaScript var option script for a horizontal tree series.
 * parse casts its input, renders the root with getItem and substitutes the result into the fixed
 * template js. getItem and getChild call each other, so every descendant becomes a nested object
 * in its parent's children array. Only the node name is escaped and quoted; the value is
 * concatenated as raw text. The title placeholder is always replaced with an empty string.
 */
package com.dalrerel.cloudcoach.widget.chartsview

class OrgStructParse : ParseItem {
    /**
     * The cast throws if o is null or any other type.
     */
    override fun parse(o: Any?): String {
        val data = o as OrgStructData
        // The tokens are distinct, so the order of the two replace calls does not matter; the
        // title always ends up as text: ''.
        return js.replace(KEY_TITLE, "").replace(KEY_DATA, getItem(data))
    }

    /**
     * Renders one node object, then recurses into its children. For example, root A with one child
     * B that has no children gives { name: 'A', ..., children: [{ name: 'B', ..., children: []}]}.
     * A null value is concatenated as the text null.
     */
    private fun getItem(orgStructData: OrgStructData): String {
        return "       {\n" +
                "                                       name: '" + escapeJs(orgStructData.name) + "',\n" +
                "                                        value: " + orgStructData.value + ",\n" +
                "                                        symbolSize: [70, 30],\n" +
                "                                        symbol: 'rectangle',\n" +
                "                                        itemStyle: {\n" +
                "                                            normal: {\n" +
                "                                                label: {\n" +
                "                                                    show: true,\n" +
                "                                                    position: 'inside'\n" +
                "                                                },\n" +
                "                                                borderWidth: 1,\n" +
                "                                                borderColor: '#FFA500'\n" +
                "                                            }\n" +
                "                                        },\n" +
                "                                    children: [" + getChild(orgStructData) + "]" +
                "}"
    }

    /**
     * Same escaping rules as in LeftRightBarParse; a null name is emitted as 'null'.
     */
    private fun escapeJs(value: Any?): String {
        val text = value.toString()
        val builder = StringBuilder()
        for ((i, c) in text.withIndex()) {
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
        return builder.toString()
    }

    /**
     * Joins the rendered children with commas and no trailing comma. Null or empty children give
     * an empty string, so the node gets children: []. Recursion depth follows tree depth.
     */
    private fun getChild(orgStructData: OrgStructData): String {
        val builder = StringBuilder()
        orgStructData.children?.let {
            for (data in it) {
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(getItem(data))
            }
        }

        return builder.toString()
    }

    companion object {
        /**
         * This token text matches LeftRightBarParse's KEY_TITLE, but each class's constants are
         * private, so they don't interact.
         */
        private const val KEY_DATA = "*#06#1"
        private const val KEY_TITLE = "*#06#2"
        /**
         * Template for a single tree series rooted at the centre; data receives the one root
         * object from getItem, and the JS comments inside the string are carried into the output.
         */
        private val js =
            "var option ={\n" +
                    "    title : {\n" +
                    "        text: '" + KEY_TITLE + "'\n" +
                    "    },\n" +
                    "    tooltip : {\n" +
                    "        show: false,\n" +
                    "        trigger: 'item',\n" +
                    "        formatter: \"{b}: {c}\"\n" +
                    "    },\n" +
                    "    calculable : false,\n" +
                    "    series : [\n" +
                    "        {\n" +
                    "            name:'树图',\n" +
                    "            type:'tree',\n" +
                    "            orient: 'horizontal',            rootLocation: {x: '50%', y: '50%'},            nodePadding: 20,\n" +
                    "            layerPadding:40,\n" +
                    "            symbol: 'rectangle',\n" +
                    "            borderColor:'#FFA500',\n" +
                    "            itemStyle: {\n" +
                    "                normal: {\n" +
                    "                      color: '#fff',//节点背景色\n" +
                    "                    label: {\n" +
                    "                        show: true,\n" +
                    "                        position: 'inside',\n" +
                    "                        textStyle: {\n" +
                    "                            color: '#FFA500',\n" +
                    "                            fontSize: 15,\n" +
                    "                            //fontWeight:  'bolder'\n" +
                    "                        }\n" +
                    "                    },\n" +
                    "                    lineStyle: {\n" +
                    "                        color: '#FFA500',\n" +
                    "                        width: 1,\n" +
                    "                        type: 'broken' // 'curve'|'broken'|'solid'|'dotted'|'dashed'\n" +
                    "                    }\n" +
                    "                },\n" +
                    "                emphasis: {\n" +
                    "                    label: {\n" +
                    "                        show: false\n" +
                    "                    }\n" +
                    "                }\n" +
                    "            },\n" +
                    "            data: [" + KEY_DATA + "]\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}; "
    }
}
