/*
 * Reports whether the device has an active network that is both available and connected. It does
 * this through a static helper that Java can call as ConnectionDetector.checkInternetConnection.
 */
package com.talsavel.rtoinfo.utils

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector {


    companion object {
        @JvmStatic
        fun checkInternetConnection(context: Context): Boolean {
            val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            return !(conMgr.activeNetworkInfo == null || !conMgr.activeNetworkInfo.isAvailable
                    || !conMgr.activeNetworkInfo.isConnected)
        }
    }

}
