/*
 * Holds the home screen payload: announcements, menu entries, reminders and the company name, with
 * unknown JSON keys ignored.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class HomeData:Serializable {
    var announce:MutableList<AnnounceEntity>? = null
    var list:MutableList<HomeMenuBean>? = null
    var remind:MutableList<HomerRmindBean>? = null
    /**
     * Binds the JSON key company_name explicitly, independent of the Kotlin property name.
     */
    @JsonProperty("company_name")
    var company_name:String? = null
    @JsonIgnoreProperties(ignoreUnknown = true)
    class AnnounceEntity:Serializable {
        var id:String? = null
        var content:String? = null
        var files:MutableList<FilesEntity>? = null
    }
    /**
     * Separate from AnnounceDetailData.FilesEntity and has no url field, so a url key here is
     * skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class FilesEntity:Serializable {
        var preview_url:String? = null
        var file_name:String? = null
        var oss_path:String? = null
    }
}
