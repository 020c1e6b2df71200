/*
 * Turns an untyped data object into JavaScript source text.
 */
package com.dalrerel.cloudcoach.widget.chartsview

interface ParseItem {
    fun parse(t: Any?): String
}
