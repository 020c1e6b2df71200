/*
 * Jackson model for the list of project stages. ListEntity has no ignoreUnknown of its own, so
 * extra keys there depend on the mapper's settings.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.util.List

/**
 @desc 合同项目阶段
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractProjectStageModel {

    var list: List<ListEntity>? = null

    class ListEntity {

        var shortname: String? = null
        var id: String? = null
    }
}
