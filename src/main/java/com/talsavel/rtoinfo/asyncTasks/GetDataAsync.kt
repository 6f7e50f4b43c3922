package com.talsavel.rtoinfo.asyncTasks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast
import com.talsavel.rtoinfo.DetailActivity
import com.talsavel.rtoinfo.MainActivity
import com.talsavel.rtoinfo.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the RTO lookup server for the registration details of the number typed in two parts, fills
 * MainActivity.dataModel with headings and values alternately, heading first, and opens
 * DetailActivity with them.
 */
class GetDataAsync(private val context: Context, private val first: String, private val second: String) : AsyncTask<Void, Void, String?>() {

    /**
     * Returns null when the details were found, or the message to show.
     */
    override fun doInBackground(vararg params: Void?): String? {
        MainActivity.dataModel.clear()
        try {
            val connection = URL(context.getString(R.string.rto_server) + Uri.encode(first + second)).openConnection() as HttpURLConnection
            if (connection.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                return "No vehicle found with this number."
            }
            val details = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            for (heading in details.keys()) {
                MainActivity.dataModel.add(heading)
                MainActivity.dataModel.add(details.getString(heading))
            }
            return null
        } catch (e: Exception) {
            Log.d("GetDataAsync", "Request failed " + e)
            return "Could not get the vehicle details, please try again."
        }
    }

    override fun onPostExecute(message: String?) {
        if (message == null) {
            val intent = Intent(context, DetailActivity::class.java)
            intent.putStringArrayListExtra("InfoArray", MainActivity.dataModel)
            context.startActivity(intent)
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
