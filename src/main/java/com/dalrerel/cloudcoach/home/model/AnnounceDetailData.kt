/*
 * Holds one announcement's text and its attached files as Jackson parses them, skipping unknown
 * JSON keys and leaving absent fields null.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class AnnounceDetailData: Serializable {
    var content:String? = null
    var files:MutableList<FilesEntity>? = null
    @JsonIgnoreProperties(ignoreUnknown = true)
    class FilesEntity:Serializable {
        var preview_url:String? = null
        var file_name:String? = null
        var oss_path:String? = null
        var url:String? = null
    }
}
