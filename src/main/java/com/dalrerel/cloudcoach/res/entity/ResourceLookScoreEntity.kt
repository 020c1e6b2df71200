/*
 * Maps one evaluation record from JSON. It holds ids, notes, score and timestamps as strings, plus
 * a list of tags, each a plain id and name pair.
 */
package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ResourceLookScoreEntity : Serializable {

    /**
     * id : ï¬é€‚543026æ–¹
     * assess_note : å›°éš¾ å›°éš¾
     * expert_id : 5277
     * add_userid :
     * corpid : 2624
     * advise_note :
     * visit_id :
     * label_ids : -1
     * resource_id : 2187
     * score : 10.0
     * inputtime : 1577166222
     * updatetime : 0
     * label : [{"id":"-1","name":"å¥¥æ–¯å¡ éšæ‰€æ¬²å‰å£«"}]
     */

    var id:String? = null
    var assess_note:String? = null
    var userid:String? = null
    var expert_id:String? = null
    var add_userid:String? = null
    var corpid:String? = null
    var advise_note:String? = null
    var visit_id:String? = null
    var label_ids:String? = null
    var resource_id:String? = null
    /**
     * Kept as text, so a JSON 10.0 arrives as "10.0" and must be parsed before any arithmetic.
     */
    var score:String? = null
    var inputtime:String? = null
    var updatetime:String? = null
    var label:List<LableEntity>? = null


    @JsonIgnoreProperties(ignoreUnknown = true)
    class LableEntity : Serializable {
        /**
         * id : -1
         * name : å¥¥æ–¯å¡ éšæ‰€æ¬²å‰å£«
         */

        companion object {
            /**
             * Same text as the "-1" id in the sample's label list and label_ids. Because id is a
             * String, compare it as text rather than as a number.
             */
            const val ALL_TAG_ID = "-1"
        }

        var id:String? = null
        var name:String? = null
    }


}
