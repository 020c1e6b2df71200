/*
 * Groups internal types for action messages: a Response pairing an action name with untyped data,
 * an enum of the goto and open action strings, and a GotoAction carrying a sub-action and data.
 */
package com.dalrerel.cloudcoach.im.model

internal class H5Action {
    internal class Response {
        var action: String? = null
        var data: Any? = null
    }

    internal enum class ACTION private constructor(var action: String) {
        GOTO("goto"),
        OPEN("open")
    }

    internal class GotoAction {
        var subAction: String? = null

        companion object {
            val PERSON_DETAIL = "personDetail"
            val FRIENDS = "friends"
            val FIND = "find"
            val MY_CENTER = "center"
            val CLASSES = "classes"
            val GROUP = "group"
            val KICK = "kick"
            val SCAN = "scan"
        }

        var data: Any? = null
    }
}
