/*
 * Holds per-stage counts and per-stage bottleneck data, and turns them into bar lengths for a
 * chart. After Jackson fills re_stage_arr and dispose_arr, convert must be called. It copies each
 * dispose entry onto the following stage, finds the stage with the largest under value, and scales
 * every stage count to a percentage of the largest count. DisposeArrEntity.convert scales its own
 * risk_number entries in the same way, but into a 40 to 100 band.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCountBottleneckBean : Serializable {


    /**
     * Largest stage count; convert only ever raises it and never resets it, so a second call
     * scales against the largest count this object has seen.
     */
    private var max: Int = 0
    /**
     * Index of the stage with the largest under value, written by convert; it keeps its old value
     * when re_stage_arr has fewer than two stages.
     */
    var maxUnderPosition = 0
    var this_week: String? = null
    var this_month: String? = null
    var this_quarter: String? = null
    var this_year: String? = null

    var re_stage_arr: List<StageEntity>? = null
    var dispose_arr: List<DisposeArrEntity>? = null


    fun convert() {
        //第一步，遍历dispose_arr，并且分发给各个阶段中的under和dispose字段
        var disposeArrIndex = 0
        (dispose_arr?.size ?: 0).takeIf { it > 0 }?.let {
            // Dispose entry i is written to stage i + 1, so stage 0 receives nothing. re_stage_arr
            // needs at least dispose_arr.size + 1 entries, or get throws
            // IndexOutOfBoundsException. The takeIf above keeps this do-while from running on an
            // empty or null dispose_arr.
            do {
                // The semicolon ends this statement so the braces below form a lambda that is
                // invoked at once, rather than being parsed as a trailing-lambda call on the Int.
                val currentItem = disposeArrIndex;
                {
                    //获取当前下标+1的阶段
                    //先计算百分比
                    re_stage_arr?.get(disposeArrIndex + 1)?.let { stageEntity ->
                        stageEntity.ratio = dispose_arr?.get(currentItem)?.ratio ?: 0
                    }
                    re_stage_arr?.get(disposeArrIndex + 1)?.let { stageEntity ->
                        stageEntity.under = dispose_arr?.get(currentItem)?.under ?: 0
                    }
                    //给对应阶段设置dispose_arr字段
                    re_stage_arr?.get(disposeArrIndex + 1)?.let { stageEntity ->
                        stageEntity.dispose = dispose_arr?.get(currentItem)
                    }


                }.invoke()

            } while (++disposeArrIndex < it)

        }

        //计算最大的under值
        //先获取最后一个阶段
        var maxUnder = 0
        var stageLastIndex = (re_stage_arr?.size ?: 0) - 1
        // Scans from the last stage down to index 1, skipping stage 0. Because of >=, ties go to
        // the lower index: unders 0, 3, 5, 5 give maxUnderPosition 2, and all-zero unders give 1.
        while (stageLastIndex >= 1) {
            val under = re_stage_arr?.get(stageLastIndex)?.under ?: 0
            if (under>=maxUnder) {
                maxUnderPosition=stageLastIndex
                maxUnder=under
            }
            stageLastIndex--
        }

        //计算最长的柱状图所占长度
        re_stage_arr?.forEach {

            if (it.count>max){
                max=it.count
            }

        }
        re_stage_arr?.forEach {
            // Bar length is count as a truncated percentage of max, e.g. counts 10 and 4 give 100
            // and 40. When every count is 0, 0/0 is NaN, and toInt() turns it into 0.
            it.process = ((it.count.toFloat()/max.toFloat())*100).toInt()
        }


    }

    /**
     * The outer convert fills ratio, under and dispose from the dispose entry at this stage's
     * index minus one, and fills process from count.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StageEntity : Serializable {
        /**
         * @field 阶段名称
         */
        var name: String? = null

        /**
         * @field 阶段所占总商机百分比数值
         */
        var ratio: Int = 0

        /**
         * @field 阶段below数量
         */
        var under: Int = 0

        /**
         * @field 阶段中商机总数量
         */
        var count: Int = 0
        /**
         * @field 柱状图的长度
         */
        var process: Int = 0
        /**
         * @field 对应的瓶颈统计
         */
        var dispose: DisposeArrEntity? = null
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    class DisposeArrEntity : Serializable {
        /**
         * 天花板数量
         */
        var coach_number: Double = 0.toDouble()
        var coach_number_under: Double = 0.toDouble()

        /**
         *生命周期内成功率
         */
        var cycle_number: Double = 0.toDouble()
        var cycle_number_under: Double = 0.toDouble()

        /**
         *角色匹配
         */
        var role_number: Double = 0.toDouble()
        var role_number_under: Double = 0.toDouble()

        /**
         * 瓶颈
         */
        var bottleneck: Int = 0

        /**
         * 风险数量
         */
        var risk_number_name: String? = null
        var under_value: String? = null

        /**
         * 以上风险人数
         */
        var under: Int = 0
        /**
         * 风险数量最大值，用于计算柱状图长度
         */
        private var max: Int = 0
        /**
         * The outer convert copies ratio and under onto the next stage.
         */
        var ratio: Int = 0

        /**
         * 风险人数比照
         */
        var contrast: List<String>? = null
        var risk_number: List<RiskNumber>? = null

        /**
         * Uses its own max field, which is also only ever raised, so repeated calls scale against
         * the largest count seen.
         */
        fun convert() {
            //计算最长的柱状图所占长度
            risk_number?.forEach {

                if (it.count>max){
                    max=it.count
                }

            }
            risk_number?.forEach {
                // Maps each count into 40 to 100: counts 8 and 2 give 100 and 55. If all counts
                // are 0, NaN becomes 0 rather than 40.
                it.process = (((it.count.toFloat()/max.toFloat())*60)+40).toInt()
            }
        }

    }

    /**
     * DisposeArrEntity.convert derives process from count; the other fields come straight from
     * JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class RiskNumber : Serializable {

        var name: String? = null

        /**
         * 数量
         */
        var count: Int = 0

        /**
         * 柱状图长度
         */
        var process:Int=0

        /**
         * 名称
         */
        var pro: String? = null
    }

}
