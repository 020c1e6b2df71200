/*
 * Lets a component read and update the current message selection.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import io.rong.imlib.model.Message

interface SelectMessageInterface {
    fun getSelectMessageList(): ArrayList<Message>?

    fun setSelectMessageList(message: Message?)
}
