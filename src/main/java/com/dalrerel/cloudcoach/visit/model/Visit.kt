package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.j256.ormlite.field.DatabaseField
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class Visit : Serializable {
    /**
     * 获取is_del
     * @return is_del is_del
     */
    /**
     * 设置is_del
     * @param is_del
     * is_del
     */
    var is_del: Int = 0
    /**
     * Defaults to an empty string, not null, until fromServerResult sets it.
     */
    var id: String? = ""
    var logic_id = 0L // 客户/行业逻辑id

    var observer: String? = null // 观察员
    var logic_title: String? = null // 客户/行业逻辑主题
    var realname: String? = null // 拜访人

    var corpid = 0L
    var dep_id = 0L // 部门ID

    var userid = 0L
    var position_id = 0L // 拜访人岗位ID

    var status = 0

    /**
     * 回复数
     */
    var commentCount: Long = 0

    var auth = 0 // 公开性

    var visit_role = 0L // 拜访角色

    var visit_date = 0L // 拜访日期

    var trade_name: String? = null // 行业名称

    /**
     * 获取拜访地点的geihash
     *
     * @return 拜访地点的geihash
     */
    var geohash: String = ""

    /**
     * 获取拜访的终端纬度
     *
     * @return 拜访的终端纬度
     */
    var latitude = 0.0 // 纬度

    /**
     * 获取拜访的终端经度
     *
     * @return 拜访的终端经度
     */
    var longitude = 0.0 // 经度

    var contact_name: String? = null // 联系人列表
    /**
     * 获取项目名称
     *
     * @return 项目名称
     */
    var project_name: String = ""

    var position_name: String? = null // 岗位名称

    var prjstage_name: String? = null // 项目阶段名称
    var prjstage_id = 0 // 项目阶段

    /**
     * 获取项目ID
     *
     * @return 项目ID
     */
    /**
     * 设置项目ID
     * @param project_id
     */
    @DatabaseField
    var project_id = 0L // 项目ID

    var client_id = 0L // 客户ID

    var client_name: String? = null // 客户名称

    var edittime = 0L // 最后修改时间

    var trade_id = 0L // 行业ID

    var actionplan_id = 0L // 关联行动项ID

    var comtime = 0L // 提交时间

    /**
     * 获取下级拜访参看标示
     * @return
     * 下级拜访参看标示
     */
    /**
     * 设置下级拜访参看标示
     * @param carry_down
     * 下级拜访参看标示
     */
    @DatabaseField
    var carry_down = 0

    var addtime = 0L // 添加时间
    /**
     * 获取删除标记
     *
     * @return 删除标记
     */
    /**
     * 设置删除标记
     *
     * @param delMark 删除标记
     */
    var delMark = 0 // 删除标记

    /**
     * Only the fields listed here are overwritten; every other field keeps its previous value. The
     * userid is read from the "user_id" key, not "userid".
     */
    fun fromServerResult(map: Map<String, Any>) {
        this.project_id = JSONExtension.optLong(map, "project_id")
        this.project_name = JSONExtension.optString(map, "project_name")
        this.client_id = JSONExtension.optLong(map, "client_id")
        this.geohash = JSONExtension.optString(map, "geohash")
        this.latitude = JSONExtension.optDouble(map, "latitude")
        this.longitude = JSONExtension.optDouble(map, "longitude")
        this.visit_role = JSONExtension.optLong(map, "visit_role")
        this.visit_date = JSONExtension.optLong(map, "visit_date")
        this.userid = JSONExtension.optLong(map, "user_id")
        this.dep_id = JSONExtension.optLong(map, "dep_id")
        this.corpid = JSONExtension.optLong(map, "corpid")
        this.addtime = JSONExtension.optLong(map, "addtime")
        this.edittime = JSONExtension.optLong(map, "edittime")
        this.id = JSONExtension.optString(map, "id")
        this.delMark = JSONExtension.optInt(map, "delMark")
    }




    /**
     * A fixed serialVersionUID keeps previously serialized Visit objects readable after compatible
     * changes to the class.
     */
    companion object {
        private const val serialVersionUID = 1L
        /**
         * Status codes are hex values counting up from 0x1001, so none equals the status field's
         * default of 0.
         */
        val STATUS_ALL = 0x1001 // 标识所有拜访
        val STATUS_READY = 0x1002 // 标识准备中的拜访
        val STATUS_COMPETE = 0x1003 // 已完成未提交的拜访
        val STATUS_TIMEOUT= 0x1004
    }
}
