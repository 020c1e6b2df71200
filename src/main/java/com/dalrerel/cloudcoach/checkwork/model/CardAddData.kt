package com.dalrerel.cloudcoach.checkwork.model

/**
 * A clock-in request: where the user is, whether that is inside the work site, and the device.
 */
class CardAddData {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var site_str: String? = null
    var is_site: Int = 0
    var device: String? = null
}
