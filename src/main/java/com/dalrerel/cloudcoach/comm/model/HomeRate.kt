package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * 概览 数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HomeRate : Serializable {
    /**销售投入名称*/
    var name: String? = null
    /**销售投入名称 -- 新*/
    @JsonProperty("name_new")
    var name_new: String? = null

    /**销售投入占比*/
    var ratio: String? = null
    /**0:非预期；1:预期内*/
    @JsonProperty("is_forecast")
    var is_forecast: Int? = 0
    /**完成率*/
    var completion_rate: Int? = 0

}
