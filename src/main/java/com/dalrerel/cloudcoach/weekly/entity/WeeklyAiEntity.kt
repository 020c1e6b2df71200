/*
 * Holds a caption, content text and two flags that start as false; the accessors below only alias
 * content, isEnd and isAsk and keep no state of their own.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyAiEntity : Serializable {
    var caption: String? = null
    var content: String? = null
    var isEnd: Boolean? = false
    var isAsk: Boolean? = false

    // Callers use the Java-style accessors too.
    @JvmName("readContent") fun getContent() = content
    /**
     * Each JvmName keeps its alias from clashing with the JVM accessors Kotlin already generates
     * for content, isEnd and isAsk.
     */
    @JvmName("writeContent") fun setContent(value: String?) { content = value }
    @JvmName("writeEnd") fun setEnd(value: Boolean?) { isEnd = value }
    @JvmName("writeAsk") fun setAsk(value: Boolean?) { isAsk = value }
    var end: Boolean? get() = isEnd; @JvmName("assignEnd") set(value) { isEnd = value }
    var ask: Boolean? get() = isAsk; @JvmName("assignAsk") set(value) { isAsk = value }
}
