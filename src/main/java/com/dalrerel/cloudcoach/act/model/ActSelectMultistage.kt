/*
 * Lets a stage selector read a stage's id, name, required flag and selected state.
 */
package com.dalrerel.cloudcoach.act.model

interface ActSelectMultistage {
    fun getStageId(): String?
    fun getStageName(): String?
    fun isMust(): Boolean
    fun isSelected(): Boolean
}
