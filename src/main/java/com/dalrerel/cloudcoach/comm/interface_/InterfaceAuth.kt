/*
 * Declares one hook, handleAuth, which takes nothing and returns nothing.
 */
package com.dalrerel.cloudcoach.comm.interface_

interface InterfaceAuth {
    fun handleAuth()
}
