/*
 * Holds a message, a list of users and a list of public-pool entries, all nullable. Each pool
 * entry's is_on is an Int that defaults to 0.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientSendBackItem : Serializable {
    var msg: String? = null
    /**
     * Declared as ArrayList, so the code that holds it can add entries without copying the list.
     */
    var list: ArrayList<Item>? = null
    var gonghai_list: List<GHItem>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Item : Serializable {
        var userid: String? = null
        var realname: String? = null
        var position_name: String? = null
        var phone: String? = null
        var head: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GHItem : Serializable {
        var id: String? = null
        var name: String? = null
        @JsonProperty("is_on")
        var is_on: Int = 0

        /**
         * JvmName gives these accessors the JVM names onMark and setOnMark, and Java callers must
         * use those names.
         */
        @JvmName("onMark") fun is_on() = is_on

        @JvmName("setOnMark") fun set_on(on: Int) {
            is_on = on
        }
    }
}
