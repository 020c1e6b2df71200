/*
 * Group with identical fields, persisted to its own group_bak table instead of tcpGroup.
 */
package com.dalrerel.cloudcoach.im.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.j256.ormlite.table.DatabaseTable

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "group_bak")
class GroupBak : Group()
