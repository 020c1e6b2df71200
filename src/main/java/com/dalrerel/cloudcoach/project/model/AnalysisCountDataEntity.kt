/*
 * Jackson target for an analysis-count payload. The root holds two FeedbackEntity blocks, a list
 * of titles and three ValueEntity lists, and each FeedbackEntity pairs DescEntity entries with
 * ValueEntity entries. Keys absent from the JSON stay null, and unknown keys are skipped at every
 * level.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class AnalysisCountDataEntity : Serializable {
    var feedback: FeedbackEntity? = null
    var coach: FeedbackEntity? = null
    var title: List<String>? = null
    var support: List<ValueEntity>? = null
    var engagement: List<ValueEntity>? = null
    var win: List<ValueEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FeedbackEntity : Serializable {
        var desc: List<DescEntity>? = null
        var value: List<ValueEntity>? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DescEntity : Serializable {
        var key: String? = null
        var caption: String? = null
        var color: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ValueEntity : Serializable {
        var name: String? = null
        var value: List<String>? = null
        var type: List<String>? = null
    }
}
