package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.ProductList

interface ProductAddView : BaseView {

    /**
     * Deletion hands back a product list, while add completion hands back nothing.
     */
    fun onDelComplete(list: List<ProductList>)

    fun onDelFail(message: String)

    fun onAddComplete()

    fun onAddFail(message: String)
}
