package com.dalrerel.cloudcoach.recommend.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One recommendation category (a tab of the recommendation screen).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RecommendTitleListModel : Serializable {
    var uuid: String? = null
    var name: String? = null
}
