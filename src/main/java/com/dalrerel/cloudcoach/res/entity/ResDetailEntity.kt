/*
 * Holds one resource booking detail read from JSON by Jackson: a header record, a list of action
 * buttons and a list of display fields. Every class here skips JSON keys it has no property for.
 * Each nested type is also Serializable, because serializing the outer object also serializes the
 * objects held in its lists.
 */
package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ResDetailEntity : Serializable {

    /**
     * info : {"message_id":"查询参数","project_id":"查询参数","visit_id":"查询参数","resource_type_name":"类型名称","begin_time":"预约开始时间戳","end_time":"预约结束时间戳","apply_status_text":"申请状态","status_text":"资源状态"}
     */
    var info: InfoEntity? = null
    var btn: List<BtnEntity>? = null
    var field: List<FieldEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class InfoEntity : Serializable {
        /**
         * message_id : 查询参数
         * project_id : 查询参数
         * visit_id : 查询参数
         * resource_type_name : 类型名称
         * begin_time : 预约开始时间戳
         * end_time : 预约结束时间戳
         * apply_status_text : 申请状态
         * status_text : 资源状态
         */
        var message_id: String? = null    //消息ID
        var project_id: String? = null    //项目ID
        var visit_id: String? = null      //拜访ID
        var resource_type_id: String? = null    //类型ID
        var resource_type_name: String? = null  //资源类型
        var status: String? = null
        /**
         * When the key is absent the time stays 0L, but an explicit JSON null sets it to null, so
         * readers have to handle both.
         */
        var begin_time: Long? = 0L  //预约开始时间戳
        var end_time: Long? = 0L    //预约结束时间戳
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class BtnEntity : Serializable {
        /**
         * type : general
         * name : 修改
         * apply_note : {"title":"取消申请原因","placeholder":"请填写取消原因"}
         */
        var type: String? = null
        var name: String? = null
        var apply_note: String? = null
        /**
         * This is a non-null Int, so a response without the key leaves it at 0.
         */
        var status: Int = 0

        /**
         * Kotlin generates no accessors for a private property, and Jackson skips private fields
         * that are not annotated, so this annotation is what binds the is_assign key. Code reads
         * and writes the value through is_assign() and set_assign.
         */
        @field:JsonProperty("is_assign")
        private var is_assign: String? = null

        fun is_assign(): String? {
            return is_assign
        }

        fun set_assign(is_assign: String?) {
            this.is_assign = is_assign
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FieldEntity : Serializable {
        /**
         * type : input
         * name : 联系人1
         */
        var type: String? = null
        var name: String? = null
        var value: String? = null

        /**
         * Bound to is_show the same way is_assign is bound above. A missing key leaves 0.
         */
        @field:JsonProperty("is_show")
        private var is_show: Int = 0

        fun is_show(): Int {
            return is_show
        }

        fun set_show(is_show: Int) {
            this.is_show = is_show
        }
    }
}
