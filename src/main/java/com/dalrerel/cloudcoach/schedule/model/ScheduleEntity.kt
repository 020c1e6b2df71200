/*
 * Represents one schedule row in a list, both as a Jackson-deserialized item and as an ORMLite row
 * keyed by id. Only fields marked DatabaseField are stored; the rest are plain display values. As
 * a suspension item it groups rows by monthKey, and it offers a shallow clone plus a
 * serialization-based deep copy.
 */
package com.dalrerel.cloudcoach.schedule.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.dalrerel.cloudcoach.comm.adapter.ISuspensionInterface
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "ScheduleListResponseEntity")
open class ScheduleEntity: Serializable,ISuspensionInterface,Cloneable {

    /**
     * Primary key column of the table; ORMLite identifies each stored row by this id.
     */
    @DatabaseField(id = true)
    var id: String? = null

    @DatabaseField
    var userid: String? = null

    @DatabaseField
    var realname: String? = null

    @DatabaseField
    var dep_id: String? = null

    @DatabaseField
    var title: String? = null

    @DatabaseField
    var begin_time: String? = null

    @DatabaseField
    var end_time: String? = null

    @DatabaseField
    var save_time: String? = null

    @DatabaseField
    var reminder_time: String? = null

    @DatabaseField
    var ahead_time: String? = null

    @DatabaseField
    var more: String? = null

    @DatabaseField
    @JsonProperty("is_del")
    var is_del: String? = null

    /**
     * Read from JSON but has no DatabaseField, so it is not written to the table.
     */
    @JsonProperty("is_achieve")
    var is_achieve: String? = null

    @DatabaseField
    var client_name:String?=null

    @DatabaseField
    var contact_name:String?=null

    @DatabaseField
    var pro_name:String?=null

    /**
     * These fields carry no DatabaseField, so they come back as defaults when a row is read from
     * the table.
     */
    var timeStr:String?=null
    var day:String?=null
    var week:String?=null
    var monthKey:String?=null
    var dayKey:String?=null
    var isToday:Boolean=false
    var begin_time_str:String?=null
    var end_time_str:String?=null

    /**
     * 索引字段
     */
    override fun getSuspensionTag(): String {
        // A null or empty monthKey yields an empty tag, because the String return type cannot be
        // null.
        return if (monthKey.isNullOrEmpty()){
            ""
        }else{
            monthKey!!
        }
    }

    /**
     * Copies by writing this object through Java serialization and reading it back, so the result
     * shares no references with the original; a field that is not Serializable raises an
     * IOException.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun deepClone(): Any {
        //将对象写到流里
        val bo = ByteArrayOutputStream()
        val oo = ObjectOutputStream(bo)
        oo.writeObject(this)
        //从流里读出来
        val bi = ByteArrayInputStream(bo.toByteArray())
        val oi = ObjectInputStream(bi)
        return oi.readObject()
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Every entity shows a suspension header.
     */
    override fun isShowSuspension(): Boolean {
        return true
    }
}
