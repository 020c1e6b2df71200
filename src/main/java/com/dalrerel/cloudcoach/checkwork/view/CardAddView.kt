/*
 * Reports an add's success, or its failure with a nullable message.
 */
package com.dalrerel.cloudcoach.checkwork.view

interface CardAddView {
    fun onAddSuccess();
    fun onAddFail(msg: String?)
}
