package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientOpenItem : Serializable {
    var id: String? = null
    var name: String? = null

    /** The open-client list adapter's row for this client: its id and name. */
    fun toListRow() = ClientOpenListDataEntity.DataDTO.ListDTO().also { row -> row.id = id; row.name = name }
}
