/*
 * Runs the main screen: two text fields take a value split into a six-character first part and a
 * second part, and the search button passes both to GetDataAsync after a half-second delay. The
 * navigation drawer opens store pages, the policy screen, a rating page or a share chooser.
 * Pressing back with the drawer closed shows an exit dialog. The dialog's grid of apps first shows
 * the list cached in TinyDB under "AppLOGO", then a network request's JSON reply arrives through
 * onGetResponse, which rebuilds the list, caches it again and refreshes the adapter. exitDialog
 * must run before a reply is parsed, because parsing uses the list and RecyclerView it sets.
 */
package com.talsavel.rtoinfo

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError
import com.talsavel.rtoinfo.asyncTasks.GetDataAsync
import com.talsavel.rtoinfo.models.GSMoreApp
import com.talsavel.rtoinfo.utils.ConnectionDetector
import com.talsavel.rtoinfo.utils.MakeNetworkRequest
import com.talsavel.rtoinfo.utils.TinyDB
import com.bumptech.glide.Glide
import com.facebook.ads.AdSize

import org.json.JSONObject

/**
 * Implements TextWatcher only for the first field, and the Volley callback only for the exit
 * dialog's app-list request.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, TextWatcher, MakeNetworkRequest.GetVolleyRequestCallback {
    /**
     * This and the next two fields stay null until exitDialog first runs, and each later call
     * replaces them with the new dialog's views and list.
     */
    private var LLapp: RelativeLayout? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var arrayMoreApps: ArrayList<GSMoreApp>? = null
    private var fbAdView: com.facebook.ads.AdView? = null
    internal var mEditText1: EditText? = null
    internal var mEditText2: EditText? = null
    private var recyclerViewMoreApp: RecyclerView? = null
    var tinydb: TinyDB? = null
    /**
     * Number of characters in the first field that moves focus to the second.
     */
    private val firstPartLength = 6


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        mEditText1 = findViewById(R.id.edt1) as EditText
        mEditText2 = findViewById(R.id.edt2) as EditText
        // dataModel is a lateinit companion field, so reading it before this line throws
        // UninitializedPropertyAccessException.
        dataModel = ArrayList()
        // Only the first field is watched, so typing in the second never moves focus.
        mEditText1!!.addTextChangedListener(this)
        tinydb = TinyDB(this)
        // The ad unit id comes from a string resource, and the banner is 90 units high.
        fbAdView = com.facebook.ads.AdView(this, resources.getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_90)
        (findViewById(R.id.banner_container) as LinearLayout).addView(fbAdView)
        fbAdView!!.loadAd()
        (findViewById(R.id.btnSearch) as Button).setOnClickListener {
            val handler = Handler()
            // The fields are read when the delayed task runs, not at the tap, so edits made within
            // those 500 ms are included. Each tap schedules its own task, so quick repeated taps
            // start several searches.
            handler.postDelayed({ GetDataAsync(this@MainActivity, mEditText1!!.text.toString(), mEditText2!!.text.toString()).execute() }, 500)
        }
        val toggle = ActionBarDrawerToggle(this, findViewById(R.id.drawer_layout) as DrawerLayout, findViewById(R.id.toolbar) as Toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        (findViewById(R.id.drawer_layout) as DrawerLayout).addDrawerListener(toggle)
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState()
        (findViewById(R.id.nav_view) as NavigationView).setNavigationItemSelectedListener(this)
    }


    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Focus moves to the second field once the first holds 6 characters.
        if (s?.length == firstPartLength) {
            mEditText2!!.requestFocus()
            Log.d("TTFDTDVF3", "Called " + count)
        }
    }

    override fun onBackPressed() {
        // The first back press closes an open drawer, and only a back press with the drawer closed
        // reaches the exit dialog.
        if ((findViewById(R.id.drawer_layout) as DrawerLayout).isDrawerOpen(GravityCompat.START)) {
            (findViewById(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
        } else {
            exitDialog()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The two app-page items return early. The other items fall through to the closing call
        // after the when, so the drawer closes for every item and true marks the item as selected.
        when (item.getItemId()) {
            R.id.nav_home -> (findViewById(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
            R.id.nav_more_apps -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Studio%20Group&hl=en")
                startActivity(intent)
                (findViewById(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
                // Resets the action bar text to the activity's own title.
                supportActionBar!!.title = title
                return true
            }
            R.id.nav_other_apps -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/developer?id=Demo+Labs")
                startActivity(intent)
                (findViewById(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
                supportActionBar!!.title = title
                return true
            }
            R.id.nav_policy -> startActivity(Intent(this, PolicyActivity::class.java))
            R.id.nav_rate_us -> {
                // The market scheme targets an installed store app. If nothing handles it,
                // startActivity throws ActivityNotFoundException and the catch opens the same page
                // over https instead.
                val uri = Uri.parse("market://details?id=" + this.packageName)
                val GooglePlay = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store activity out of the back stack once the user leaves
                // it.
                GooglePlay.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                try {
                    startActivity(GooglePlay)
                } catch (e: ActivityNotFoundException) {
                    // This second start is outside the try, so if no browser handles the link
                    // either, the exception is not caught here.
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)))
                }

                (findViewById(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
            }
            R.id.nav_share -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                val link = "https://play.google.com/store/apps/details?id=" + this.packageName
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                // The store link is built from this app's own package name, so the shared text
                // always points to the installed app.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "hey! Plz Download this amazing App for free \n $link")
                startActivity(Intent.createChooser(sendIntent, "Share via"))
                (findViewById(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
            }
        }
        (findViewById(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    internal fun exitDialog() {
        val builder = AlertDialog.Builder(this)
        val alertLayout = layoutInflater.inflate(R.layout.dialog_layout, null)
        builder.setView(alertLayout)
        val txtExit = alertLayout.findViewById(R.id.txtexit) as TextView
        val txtRate = alertLayout.findViewById(R.id.txtrate) as TextView
        val txtCancel = alertLayout.findViewById(R.id.txtcancel) as TextView
        recyclerViewMoreApp = alertLayout.findViewById(R.id.recyclerViewMoreApp) as RecyclerView
        LLapp = alertLayout.findViewById(R.id.LLapp) as RelativeLayout
        recyclerViewMoreApp!!.visibility = View.VISIBLE
        recyclerViewMoreApp!!.setHasFixedSize(true)
        // Lays out the app icons in three columns.
        recyclerViewMoreApp!!.layoutManager = GridLayoutManager(applicationContext, 3)
        // The cached list is shown at once. The adapter keeps this same ArrayList, so later clear
        // and add calls in parseJSONAndPrepareList change what the grid shows.
        arrayMoreApps = tinydb!!.getListObject("AppLOGO", GSMoreApp::class.java)
        adapter = DataAdapter(arrayMoreApps!!)
        recyclerViewMoreApp!!.adapter = adapter
        // Requests columns A to C from row 2 on, one array per row, limited to the "values" field
        // that parseJSONAndPrepareList reads.
        HTTPRequest(getString(R.string.sheets_host) + "/v4/spreadsheets/YOUR_SPREADSHEET_ID/values/Sheet5!A2:C?majorDimension=ROWS&fields=values&key=YOUR_API_KEY")
        val dialog = builder.create()
        txtExit.setOnClickListener {
            dialog.dismiss()
            openHomeAndFinish()
        }
        txtRate.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=" + this.packageName)
            startActivity(intent)
        }
        txtCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun HTTPRequest(url: String) {

        // When offline, only a toast appears and the grid keeps the cached list.
        if (ConnectionDetector.checkInternetConnection(this)) {
            // Passes this activity as the callback, so the reply reaches onGetResponse or
            // onGetError, using the queue shared through getRequestQueue.
            MakeNetworkRequest(this, url, this).sendRequest(MakeNetworkRequest.getRequestQueue())
        } else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Starts SplashActivity and then the home screen, then runs the default back handling and
     * finish. The activity is then destroyed, and onDestroy ends the process.
     */
    fun openHomeAndFinish() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(Intent(applicationContext, SplashActivity::class.java))
        startActivity(startMain)
        super.onBackPressed()
        finish()

    }

    public override fun onGetResponse(response: JSONObject?) {
        // A null reply is ignored without a message, leaving the cached list on screen.
        if (response != null) {
            parseJSONAndPrepareList(response)
        }
    }

    override fun onGetError(error: VolleyError?) {
        // Every Volley error shows this same toast, and the list keeps its cached entries.
        Toast.makeText(this, " Some Error occure ", Toast.LENGTH_SHORT).show()
    }

    private fun parseJSONAndPrepareList(response: JSONObject) {
        try {
            Log.d("TFDJgg", "JSONException arrry $response")
            // If the reply has no "values" array, this throws, the catch below logs it, and the
            // list and cache stay unchanged.
            val array = response.getJSONArray("values")
            Log.d("DFBHJVFHJ", array.length().toString())
            // Rebuild and cache the list only when the row count changed or nothing is cached yet
            if (arrayMoreApps!!.size != array.length() || arrayMoreApps!!.size == 0) {
                arrayMoreApps!!.clear()
                for (i in 0 until array.length()) {
                    // Column 1 goes in the first constructor argument, column 0 in the second and
                    // column 2 in the third. A row with fewer than three cells (the response leaves
                    // out empty cells at a row's end) has no link and is skipped.
                    if (array.getJSONArray(i).length() < 3) continue
                    arrayMoreApps!!.add(GSMoreApp(array.getJSONArray(i).getString(1), array.getJSONArray(i).getString(0), array.getJSONArray(i).getString(2)))
                }
                // Stores the rebuilt list so the next exitDialog shows it before any reply
                // arrives.
                tinydb!!.putListObject("AppLOGO", arrayMoreApps!!)
            }
            // If exitDialog has never run, arrayMoreApps is null, and the non-null assertion above
            // throws into the catch before this line.
            recyclerViewMoreApp!!.adapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            Log.d("TFDJ", "JSONException arrry " + e)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the whole process when this activity is destroyed, except for a configuration change
        // that recreates it, so static state such as dataModel and the request queue does not
        // outlive it.
        if (!isChangingConfigurations) System.exit(0)
    }

    /**
     * An inner class, so it can start activities through this@MainActivity. It holds a reference
     * to the list it is given rather than a copy.
     */
    inner class DataAdapter( private val moreApp: ArrayList<GSMoreApp>) : RecyclerView.Adapter<DataAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_more_app_list_exit, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val moreApps = moreApp[position]
            holder.txtAppName.text = moreApps.getName()
            // Glide is bound to the application context, so image loads follow the app's lifecycle
            // rather than the dialog's.
            Glide.with(this@MainActivity.applicationContext).load(moreApps.getImg()).into(holder.imgIcon)

            // The listener is set again on each bind because holders are reused for other
            // positions.
            holder.llClick.setOnClickListener { this@MainActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(moreApps.getUrl()))) }
        }

        override fun getItemCount(): Int {
            return moreApp.size
        }

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imgIcon: ImageView
            val txtAppName: TextView
            val txtCompanyName: TextView
            val txtSizeAndRate: TextView
            val llClick: LinearLayout

            init {

                imgIcon = v.findViewById(R.id.imgIcon) as ImageView
                txtSizeAndRate = v.findViewById(R.id.txtSizeAndRate) as TextView
                txtAppName = v.findViewById(R.id.txtAppName) as TextView
                txtCompanyName = v.findViewById(R.id.txtCompanyName) as TextView
                llClick = v.findViewById(R.id.llClick) as LinearLayout

            }
        }
    }


    companion object {
        /**
         * Shared by every instance for the life of the process. In this file it is assigned only
         * in onCreate.
         */
        lateinit var dataModel: ArrayList<String>
    }
}
