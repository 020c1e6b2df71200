package com.dalrerel.cloudcoach.widget.chartsview

/**
 * One node of the tree that OrgStructParse draws: its label, value and child nodes.
 */
class OrgStructData {
    var name: String? = null
    var value: String? = null
    var children: MutableList<OrgStructData>? = null
}
