package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
