/*
 * Jackson-bound model of a nested count response: four period strings at the top, then a tree
 * running from DataEntity through two OngoingProEntity groups down to ListEntity rows of counts
 * and money sums. Every level skips unknown JSON keys and is Serializable, so the whole tree
 * travels as one object.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCountBusinessBean : Serializable {
    var this_week: String? = null
    var this_month: String? = null
    var this_quarter: String? = null
    var this_year: String? = null
    var list: DataEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable {
        var only_ongoing_pro: OngoingProEntity? = null
        var all_ongoing_pro: OngoingProEntity? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class OngoingProEntity : Serializable {
            var list: String? = null
            /**
             * addition and accumulation share the ItemEntity shape, and each stays null when its
             * key is absent.
             */
            var addition: List<ItemEntity>? = null
            var accumulation: List<ItemEntity>? = null

            @JsonIgnoreProperties(ignoreUnknown = true)
            class ItemEntity : Serializable {
                var dep_id: String? = null
                var name: String? = null
                var list: List<ListEntity>? = null

                @JsonIgnoreProperties(ignoreUnknown = true)
                class ListEntity : Serializable {
                    var name: String? = null
                    /**
                     * Numeric fields start at 0 or 0.0, so a missing key reads as zero rather than
                     * null.
                     */
                    var count = 0
                    var down_payment = 0.0
                    var amount = 0.0
                    var start_time = 0
                    var end_time = 0
                }
            }
        }
    }
}
