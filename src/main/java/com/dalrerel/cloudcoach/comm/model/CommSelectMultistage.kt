package com.dalrerel.cloudcoach.comm.model

/**
 * A node of a multi-level choice. In the shown implementations, top-level stages report an empty
 * parent id; isParent tells whether the node has children (判断是否是父节点).
 */
interface CommSelectMultistage : CommSelectMultistageGetters {
}
