/*
 * One funnel-chart entry; Jackson skips unknown JSON fields when binding it. FunnelParse inserts
 * value into the chart script unquoted.
 */
package com.dalrerel.cloudcoach.widget.chartsview;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FunnelData implements Serializable {
	private static final long serialVersionUID = 1L;
	// 漏斗图数据的字段
	public String name;
	public String value;
	public String key;
}
