/*
 * Holds one link's detail as Jackson-bound nullable strings plus lists: basicInfo, field and
 * systemInfo use FieldEntity, while comField and cusField use Optional. comField_json sits beside
 * comField as a raw string and is not parsed into that list here.
 */
package com.dalrerel.cloudcoach.act.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class GetClientLinkDetailEntity : Serializable {

    var assignuser: String? = null
    var assignusername: String? = null
    var basicInfo: List<FieldEntity?>? = null
    var comField: List<Optional?>? = null
    var comField_json: String? = null
    var corpid: String? = null
    var cusField: List<Optional?>? = null
    var field: List<FieldEntity?>? = null
    var gonghai: String? = null
    var gonghainame: String? = null
    var guest_del: String? = null
    var guest_save: String? = null
    var headinfo: String? = null
    var id: String? = null
    var isCurrent: String? = null
    var linkurl: String? = null
    var name: String? = null
    /**
     * optionalfields, requiredfields and their _name partners are single strings; any list they
     * encode is not split here.
     */
    var optionalfields: String? = null
    var optionalfields_name: String? = null
    var projectid: String? = null
    var putchannel: String? = null
    var putchannelid: String? = null
    var putname: String? = null
    var realname: String? = null
    var required_optional_fields: String? = null
    var required_optional_fields_name: String? = null
    var requiredfields: String? = null
    var requiredfields_name: String? = null
    var systemInfo: List<FieldEntity?>? = null
    var templateid: String? = null
    var templatename: String? = null
    var tourl: String? = null
    var userid: String? = null
    var warnmsg: String? = null

    /**
     * Inside this class, Optional means this nested type, not java.util.Optional.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Optional : Serializable {
        var extconfig: String? = null
        var fieldid: String? = null
        var id: String? = null
        /**
         * Kept as a string, so a caller checks its text rather than a Boolean.
         */
        var isrequired: String? = null
        var name: String? = null
        var type: String? = null
    }

    /**
     * Same shape as the FieldEntity in GetClientClueDetailEntity but a distinct type, so a list of
     * one cannot be assigned to a property expecting the other.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class FieldEntity : Serializable {
        var filedType: String? = null
        var is_show: Int = 0
        var name: String? = null
        var type: String? = null
        var value: String? = null
    }
}
