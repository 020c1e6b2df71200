package com.dalrerel.cloudcoach.schedule.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * Attachments of a schedule: images (files) and documents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ScheduleDetailFjModel : Serializable {
    var files: List<FilesEntity>? = null
    var document: List<DocumentsEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FilesEntity : Serializable {
        var type: String? = null
        var path: String? = null
        var url: String? = null
        var url_small: String? = null
        var preview_url: String? = null
        var preview_url_small: String? = null
        /** True for the "add a picture" placeholder at the end of the picker's list. */
        var locationImage: Boolean = false
        val isLocationImage: Boolean get() = locationImage
        @JvmName("markLocationImage") fun setLocationImage(value: Boolean) { locationImage = value }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DocumentsEntity : Serializable {
        var file_name: String? = null
        var preview_url: String? = null
    }
}
