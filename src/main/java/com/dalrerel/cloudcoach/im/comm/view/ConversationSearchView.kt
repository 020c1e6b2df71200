/*
 * Callbacks delivering Rong IM conversation search results, or a failure message.
 */
package com.dalrerel.cloudcoach.im.comm.view

import io.rong.imlib.model.SearchConversationResult

interface ConversationSearchView: BaseView {
    fun onSearchSuccess(t: List<SearchConversationResult>?)

    fun onSearchFail(t: String?)
}
