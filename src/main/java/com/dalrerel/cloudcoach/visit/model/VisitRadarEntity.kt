/*
 * Carries a visit's effect and trust evaluation as Jackson maps it, ignoring unknown keys. Each
 * part is a list of scored indicators plus a percentage and an other-score figure.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 效果评估
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitRadarEntity:Serializable{

    var effect: List<EffectEntity>? = null
    var effectnum:Float = 0f    // 效果百分比
    var trust: List<EffectEntity>? = null
    var trustnum:Float = 0f     // 信任百分比

    var effect_othernum:Float = 0f  // 效果达成其他分数
    var trust_othernum:Float = 0f   // 信任达成其他分数


    @JsonIgnoreProperties(ignoreUnknown = true)
    class EffectEntity:Serializable{
        var text: String? = null  // 指标名
        var max: Int = 0    // 最高分数
        var itemtxt: String? = null     // 最终状态
        /**
         * Backticks are needed because val is a Kotlin keyword, and the score is kept as a string.
         */
        var `val`: String? = null   // 最终分数
    }
}
