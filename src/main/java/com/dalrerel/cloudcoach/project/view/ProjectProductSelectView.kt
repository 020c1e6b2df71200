/*
 * Callbacks for loading products, passing a nullable ProductList list on success or a nullable
 * string on failure.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.ProductList

interface ProjectProductSelectView :BaseView{

    fun onLoadProductDetail(t:List<ProductList>?)
    fun onLoadProductDetailFail(t:String?)
}
