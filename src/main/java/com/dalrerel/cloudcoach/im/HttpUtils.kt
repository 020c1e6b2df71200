/*
 * Holds a process-wide URL and is_ydlp string in a lazily created singleton reached through
 * instance or getInstance.
 */
package com.dalrerel.cloudcoach.im

class HttpUtils {
    /**
     * The renamed JVM accessors keep the property from clashing with the explicit getUrl and
     * setUrl methods.
     */
    @get:JvmName("urlValue") @set:JvmName("urlValue")
    var url: String? = null
    @get:JvmName("ydlpValue") @set:JvmName("ydlpValue")
    var is_ydlp: String? = null
    fun getUrl(): String? {
        return url
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    fun is_ydlp(): String? {
        return is_ydlp
    }

    fun set_ydlp(is_ydlp: String?) {
        this.is_ydlp = is_ydlp
    }

    companion object {
        private var utils: HttpUtils? = null

        // 获取单例
        val instance: HttpUtils
            get() {
                // The outer check skips locking once the instance exists; the inner check stops
                // two threads that both saw null from creating two instances.
                if (utils == null) {
                    synchronized(HttpUtils::class.java) {
                        if (utils == null) {
                            utils = HttpUtils()
                        }
                    }
                }
                return utils!!
            }

        /**
         * Renamed because the getter of the instance property already compiles to getInstance.
         */
        @JvmName("obtainInstance")
        fun getInstance(): HttpUtils = instance
    }
}
