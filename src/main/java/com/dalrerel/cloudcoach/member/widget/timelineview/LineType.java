/*
 * Integer codes for where a point sits on a timeline: ordinary, first, last, or the only point.
 */
package com.dalrerel.cloudcoach.member.widget.timelineview;

public class LineType {
    /**
     * 普通类型
     */
    public static final int NORMAL = 0;
    /**
     * 起点
     */
    public static final int BEGIN = 1;
    /**
     * 最终
     */
    public static final int END = 2;
    /**
     * 只有一个点
     */
    public static final int ONLYONE = 3;

}
