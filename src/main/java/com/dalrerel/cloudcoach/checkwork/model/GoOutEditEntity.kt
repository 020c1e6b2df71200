package com.dalrerel.cloudcoach.checkwork.model

/**
 * The stored go-out record loaded into the edit screen has the shape of the detail's record.
 */
typealias GoOutEditEntity = GoOutDetailEntity.ClockOutDTO
