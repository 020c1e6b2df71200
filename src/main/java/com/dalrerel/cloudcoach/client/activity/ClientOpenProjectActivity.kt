/*
 * Project screen in which addClientProjectFunction is overridden to do nothing.
 */
package com.dalrerel.cloudcoach.client.activity

open class ClientOpenProjectActivity : ClientProjectActivity() {

    override fun addClientProjectFunction() {
    }
}
