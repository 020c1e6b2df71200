/*
 * Joins ISuspensionInterface and CommMemberGetters into one member type and adds nothing.
 */
package com.dalrerel.cloudcoach.comm.model

import com.dalrerel.cloudcoach.comm.adapter.ISuspensionInterface

interface CommMember : ISuspensionInterface, CommMemberGetters {
}
