/*
 * Declares the paging calls firstPage, nextPage and upPage, with a page size of ten.
 */
package com.dalrerel.cloudcoach.im.viewmodel

interface PageLoad {

    fun firstPage()

    fun nextPage()

    fun upPage()

    companion object {
        val PAGE_SIZE = 10
    }
}
