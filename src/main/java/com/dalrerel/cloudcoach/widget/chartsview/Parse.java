/*
 * Converts a list of chart data items into chart script text.
 */
package com.dalrerel.cloudcoach.widget.chartsview;

import java.util.List;

/**
 * echarts json解析和自定义数据
 * 
 */
public interface Parse<T> {

	public String parse(List<T> list);
}
