/*
 * Holds a contract's attachment reply as two nullable lists of the same FilesEntity shape, each
 * entry carrying full-size and small-size URLs. An entry also has a locationImage flag that the
 * JSON mapper skips. Code outside the entry can set and read that flag only through
 * setLocationImage and isLocationImage.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A contract's attachments (PP.AppContract.getfilesmsg_ajax): documents and images. */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContractDetailFjModel : Serializable {
    var documents: List<FilesEntity>? = null
    var files: List<FilesEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FilesEntity : Serializable {
        var id: String? = null
        var file_name: String? = null
        var path: String? = null
        var preview_url: String? = null
        var type: String? = null
        var url: String? = null
        var url_small: String? = null
        var preview_url_small: String? = null

        /** The add tile at the end of the image grid, not a file. */
        @JsonIgnore
        private var locationImage = false

        /**
         * Callers mark the grid's extra tile entry here, because the flag starts false on any
         * newly created entry.
         */
        fun setLocationImage(value: Boolean) {
            locationImage = value
        }

        fun isLocationImage(): Boolean = locationImage
    }
}
