package com.talsavel.rtoinfo.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

/**
 * A GET whose JSON object answer goes to callback.onGetResponse and whose error goes to
 * callback.onGetError.
 */
class MakeNetworkRequest(context: Context, private val url: String, private val callback: GetVolleyRequestCallback) {

    init {
        appContext = context.applicationContext
    }

    fun sendRequest(queue: RequestQueue) {
        queue.add(JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> { response -> callback.onGetResponse(response) },
                Response.ErrorListener { error -> callback.onGetError(error) }))
    }

    interface GetVolleyRequestCallback {
        fun onGetResponse(response: JSONObject?)
        fun onGetError(error: VolleyError?)
    }

    companion object {
        private var appContext: Context? = null
        private var requestQueue: RequestQueue? = null

        /**
         * The one RequestQueue of the app, made on first use from the application context of the
         * first request.
         */
        @JvmStatic
        fun getRequestQueue(): RequestQueue {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(appContext)
            }
            return requestQueue!!
        }
    }
}
