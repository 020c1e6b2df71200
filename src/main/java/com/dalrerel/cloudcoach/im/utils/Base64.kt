package com.dalrerel.cloudcoach.im.utils

// The text Base64 codec is utils.Base64; this name serves the callers that import it from here.
typealias Base64 = com.dalrerel.cloudcoach.utils.Base64
