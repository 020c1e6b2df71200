package com.dalrerel.cloudcoach.comm.interface_

/**
 * Paging of a list whose requests may skip the local cache.
 */
interface NewLoadPage {
    fun firstPage(forceRefresh: Boolean)

    fun nextPage(forceRefresh: Boolean)
}
