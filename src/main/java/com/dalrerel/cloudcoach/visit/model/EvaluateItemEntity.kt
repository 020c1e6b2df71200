package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * An item of a visit evaluation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class EvaluateItemEntity : Serializable
