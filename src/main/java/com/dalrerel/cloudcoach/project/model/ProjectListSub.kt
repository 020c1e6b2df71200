/*
 * Models one item of a project list. Deserialized JSON fills the properties, while the fields
 * after the marker comment carry per-item state such as the expand and check flags. getCommId
 * exposes id through CommIdEntity. The class is open, so subclasses inherit every field declared
 * here.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.CommIdEntity

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
open class ProjectListSub : Serializable, CommIdEntity{
    /**
     * Never returns null: a missing id becomes an empty string, so every item without an id yields
     * the same value.
     */
    override fun getCommId(): String {
        return id?:""
    }
    var create_time: String? = null
    var id: String? = null
    var dep_id: String? = null
    var userid: String? = null
    var name: String? = null
    var stage: String? = null
    var amount: String? = null
    var client_id: String? = null
    var realname: String? = null
    var status: String? = null
    var edittime: String? = null
    var parent_name: String? = null
    var parent_id: String? = null
    var contactname: String? = null
    var trade_name: String? = null
    var stagename: String? = null
    var client_name: String? = null
    /**************************************** 下面是需要用到的数据   */
    var isExpand = false

    /**
     * 是否是打开的 标红
     */
    var isCheck = false

    var checked = false

    /**
     * 指示当前对象是否存在上级节点对象
     */
    var isParent = false

    /**
     * 安全删除标记
     */
    var key: String? = null

    /**
     * 商机顾问数据字典  咨询风格
     */
    var consult_style: String? = null

    /**
     * 商机顾问数据字典   对应角色
     */
    var role: String? = null

    /**
     * 商机 顶级父类  用于查看商机详情
     */
    var new_consult_id: String? = null

    /**
     * 商机的逻辑ID（商机编号）
     */
    var logic_id: String? = null

    /**
     * 商机顾问
     */
    var fo_count = 0

    /**
     * 是否查看到商机消息
     */
    var msg_count = 0

    /**
    行业
     */
    var trade_id:String?=null

    /**
     *最新分析更新时间
     */
    var analyse_update_time:String?=null

    /**
     *成交时间（）
     */
    var dealtime: String? = null

    var close_status:String? = null
    /**
     * Two distinct level codes, 0 for the parent level and 1 for the child level. They are
     * declared as plain val, so Java callers reach them through Companion getters rather than as
     * compile-time constants.
     */
    companion object{
        /**
         * 一级类型    1级
         */
        val ITEM_TYPE_PARENT = 0

        /**
         * 二级类型    2级
         */
        val ITEM_TYPE_CHILD = 1
    }
}
