/*
 * Describes the work-control screen: one top section, a list of body sections and an is_root flag.
 * Each section names a group of ListEntity tools. Jackson skips unknown keys at every level.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WorkControlData:Serializable {
    var top:BodyEntity? = null
    var body:MutableList<BodyEntity>? = null

    @JsonProperty("is_root")
    var is_root:String? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class BodyEntity:Serializable {
        var name:String? = null

        var list:ArrayList<ListEntity>? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListEntity:Serializable{
            var name:String? = null
            var key:String? = null
            @JsonProperty("is_define")
            var is_define:String? = null
            /**
             * Unlike the nullable fields, these three are non-null and start as 0 and empty
             * strings when the keys are absent.
             */
            var exists:Int = 0
            var url:String = ""
            var icon:String = ""
        }
    }
}
