/*
 * Builds a head image URL by appending the "180x180.jpg" suffix directly to the given value.
 */
package com.dalrerel.cloudcoach.utils

object HeadUtils {
    /** XXX_30x30.jpg  */
    private val PROTRAIT_NAME_LEAST = "30x30.jpg"

    /** XXX_45x45.jpg  */
    private val PROTRAIT_NAME_LESS = "45x45.jpg"

    /** XXX_90x90.jpg  */
    private val PROTRAIT_NAME_BIGER_ = "90x90.jpg"

    /** XXX_180x180.jpg  */
    private val PROTRAIT_NAME_MOST_BIG = "180x180.jpg"

    fun getHeadUrl(value: String?): String {
        // No separator is added. A null value produces "null180x180.jpg".
        return value + PROTRAIT_NAME_MOST_BIG
    }
}
