/*
 * Response model whose data object wraps a list of client level entries; each entry's fields are
 * kept as nullable strings.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientBusinessAddPlanListModel : Serializable {


        /**
         * Stays null when the response has no "data" key, so callers must check it before reading
         * list.
         */
        var data: DataEntity? = null
        @JsonIgnoreProperties(ignoreUnknown = true)
        class DataEntity : Serializable {
            var list: List<ListEntity>? = null

        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListEntity : Serializable {
            var addtime: String? = null
            var client_level_id: String? = null
            var client_level_name: String? = null
            var corpid: String? = null
            var id: String? = null
            var is_del: String? = null
            var is_enable: String? = null
            var is_system: String? = null
            var name: String? = null
            /**
             * Unlike the other fields, this starts at false rather than null; it stays false
             * unless the JSON sets it.
             */
            var isSelect: Boolean? = false
        }

}
