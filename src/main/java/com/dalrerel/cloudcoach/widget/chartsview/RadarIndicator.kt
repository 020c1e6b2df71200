/*
 * Serializable holder of a label text and a float max, default 0.
 */
package com.dalrerel.cloudcoach.widget.chartsview

import java.io.Serializable

class RadarIndicator : Serializable {
    var max: Float = 0f

    var text: String? = null

    companion object {
        private const val serialVersionUID = 1L
    }
}
