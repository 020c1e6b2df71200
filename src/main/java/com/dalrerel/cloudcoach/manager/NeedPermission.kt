/*
 * Declares an annotation kept at runtime for functions and property accessors, carrying any number
 * of permission strings.
 */
package com.dalrerel.cloudcoach.manager

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 权限直接注解
 */
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER
)
@Retention(AnnotationRetention.RUNTIME)
annotation class NeedPermission(vararg val value: String)
