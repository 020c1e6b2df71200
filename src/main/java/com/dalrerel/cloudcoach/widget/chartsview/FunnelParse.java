/*
 * Builds an ECharts funnel option script from a fixed template, replacing its data placeholder
 * with one {value, name} object literal per item, in list order. The script sorts the data by
 * value itself, so the input does not need to be presorted.
 */
package com.dalrerel.cloudcoach.widget.chartsview;

import com.dalrerel.cloudcoach.im.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 漏斗图Echarts json格式化类
 * 
 */
public class FunnelParse implements Parse<FunnelData> {

	/**
	 * Marker in the template that parse replaces with the generated entries. Every occurrence is
	 * replaced, so it must appear nowhere else in the template.
	 */
	private static final String KEY_DATA = "*#06#3";

	private static final String js = "option = {\n" + "    title: {\n" + "        text: '',\n"
			+ "        subtext: '',\n" + "        x:'center',\n" + "        textStyle: {\n"
			+ "            color: '#fff'\n" + "        }\n" + "      \n" + "    },\n" + "    backgroundColor: '#ffffff',\n"
			+ "    color: ['#FF9766', '#AF97DB', '#46C1DF', '#9FD564', '#F3BD60','#90E594'],\n" + "  \n"
			+ "    series : [\n" + "        {\n" + "            name:'漏斗图',\n" + "            type:'funnel',\n"
			+ "            left: '0',\n" + "            top:'0',\n" + "            width: '100%',\n"
			+ "            height: '100%',              min: 0,\n" + "            max: 100,\n"
			+ "            sort : 'descending', // 'ascending', 'descending'\n" + "            gap :0,\n" + "            \n"
			+ "            data:[\n" + KEY_DATA
			+ "            ].sort(function (a, b) { return a.value - b.value}),\n" + "            roseType: true,\n"
			+ "            label: {\n" + "                normal: {\n" + "                    formatter: function (params) {\n"
			+ "                        return params.name;\n" + "                    },\n"
			+ "                    position: 'center'\n" + "                }\n" + "            },\n"
			+ "            itemStyle: {\n" + "                normal: {\n" + "                    borderWidth: 0,\n"
			+ "                    shadowBlur: 30,\n" + "                    shadowOffsetX: 0,\n"
			+ "                    shadowOffsetY: 10,\n" + "                    shadowColor: 'rgba(0, 0, 0, 0.5)'\n"
			+ "                }\n" + "            }\n" + "            \n" + "        }\n" + "        \n" + "    ]\n" + "};\n";

	// [{value:%s, name:'%s'}]
	private String getData(List<FunnelData> lists) {
		StringBuilder builder = new StringBuilder();
		for (FunnelData data : lists) {
			// Commas go only between entries, so an empty list yields an empty string and an empty
			// data array.
			if (builder.length() > 0) {
				builder.append(",");
			}
			// 转义名称，避免破坏 JS 字符串
			String name = data.name == null ? null : data.name.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			// Backslashes are doubled before quotes are escaped, so the added escapes are not
			// doubled again: it's becomes it\'s. value goes in raw, as in {value:40,
			// name:'Visit'}, and a null name prints as 'null'.
			builder.append(String.format("{value:%s, name:'%s'}", data.value, name));
		}
		return builder.toString();
	}

	@Override
	public String parse(List<FunnelData> list) {
		// The elapsed milliseconds for the copy and the substitution are logged at the end.
		long begin = System.currentTimeMillis();
		List<FunnelData> lists = new ArrayList<FunnelData>();
		// Shallow copy of the list; a null list throws NullPointerException here.
		for (int i = 0; i < list.size(); i++) {
			lists.add(list.get(i));
		}
		String result = js.replace(KEY_DATA, getData(lists));
		Log.d("**********************", "解析完成，耗时:" + (System.currentTimeMillis() - begin));
		return result;
	}
}
