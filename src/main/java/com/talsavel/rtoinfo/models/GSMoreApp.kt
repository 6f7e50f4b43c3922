package com.talsavel.rtoinfo.models

/**
 * One of the maker's other apps, as a row of the more-apps sheet gives it.
 */
class GSMoreApp(private val name: String, private val img: String, private val url: String) {

    fun getName(): String {
        return name
    }

    fun getImg(): String {
        return img
    }

    fun getUrl(): String {
        return url
    }
}
