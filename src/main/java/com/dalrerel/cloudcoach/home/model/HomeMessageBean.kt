package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A home message row; no caller reads its fields. */
@JsonIgnoreProperties(ignoreUnknown = true)
class HomeMessageBean : Serializable
