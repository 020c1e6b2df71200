/*
 * Carries one clue record bound by Jackson from JSON. Unknown keys are skipped, so extra server
 * fields do not break parsing. Every field starts as null and stays null when its key is absent.
 * Apart from plain property access, the only behaviour is convert, which rewrites sex in place.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 编辑获取的数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClueEditInfoEntity :Serializable{
    /**
     * Property names match the JSON keys exactly, underscores included, so renaming a property
     * stops that key from binding.
     */
    var client_id :String? = null
    var id :String? = null
    var addtime :String? = null
    var corpid :String?= null
    var name :String?= null
    var corp_name :String?= null
    var tel :String?= null
    var position :String?= null
    var sex :String?= null
    var phone :String?= null
    var status :String?= null
    var qq :String?= null
    /**
     * Typed Any? rather than String, so Jackson accepts any JSON value here, the same as for weibo
     * below: text, number, object or array each binds to its own Java type.
     */
    var wechat :Any?= null
    var weibo :Any?= null
    var email :String?= null
    var address :String?= null
    var realname :String?= null
    var note :String?= null
    var mark :String?= null
    var trade_name :String?= null
    var trade_id :String?= null
    var products :String?= null
    var order_time :String?= null
    var source_id :String?= null
    var adduser :String?= null
    var province :String?= null
    var city :String?= null
    var area :String?= null
    var birthday :String?= null
    var dq_time :String?= null
    var is_del :String?= null
    var is_lock :String?= null
    var source_name :String?= null
    var userid :String?= null
    var adddep_id :String?= null
    var contact_id :String?= null
    var proccontent:String?= null
    var procstate:String?= null
    var transform_client_id : String? = null
    var group : String? = null
    var is_tome : String? = null
    var postcode : String? = null
    var parent_trade_id : String? = null
    var is_return :String? = null
    var return_times :String? = null
    var market_activity :String? = null
    var dep_name :String? = null
    var distri_user :String? = null
    var distri_time :String? = null
    var is_signin:String? = null
    var pro_city_area:String? = null
    var client_name:String? = null
    var gonghai_cate:String? = null
    var gonghai_cate_str:String? = null
    var dep_id:String? = null
    var addname:String? = null
    var dep :   String? =null
    var is_site_reg :   String? =null
    var edit_time :   String? =null
    var achievement :   String? =null
    var winamount :   String? =null
    var wintime :   String? =null
    var stamp :   String? =null
    var minor_phone :   String? =null
    var minor_tel :   String? =null
    var productids :   String? =null


    /**
     * Replaces the code in sex with a label: "0" becomes "男", "1" becomes "女", and anything else,
     * null included, becomes an empty string. It cannot be repeated: a second call sees "男" or
     * "女", matches neither code, and sets sex to "".
     */
    fun convert(){
        sex = if (sex=="0") {
            "男"
        } else {
            if (sex=="1") "女" else ""
        }
    }
}
