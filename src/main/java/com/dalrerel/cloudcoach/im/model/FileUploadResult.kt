/*
 * Upload response read by Jackson, skipping unknown keys; as a ThemeImage subclass it adds status,
 * file id and name fields.
 */
package com.dalrerel.cloudcoach.im.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class FileUploadResult : ThemeImage() {
	var result: Boolean = false
	var fileid: String? = null
	var orig_name: String? = null
	var name: String? = null
	var ext: String? = null

	companion object {

		private val serialVersionUID = 1L
	}
}
