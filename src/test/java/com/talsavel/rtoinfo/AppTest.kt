/*
 * Drives the app's screens under Robolectric and checks what each one shows or starts: the
 * launcher handing over to MainActivity, the navigation drawer's entries, the policy page, and
 * DetailActivity's list of headings and values. Started activities are never really launched. Each
 * one is read back from the shadow's queue of started Intents, so every click or menu selection is
 * judged by the Intent it leaves behind. The vehicle details are passed straight in through the
 * InfoArray extra that GetDataAsync fills, so the detail tests make no network request.
 */
package com.talsavel.rtoinfo

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.AdView
import com.talsavel.rtoinfo.adapters.RecyclerAdapter
import com.talsavel.rtoinfo.utils.RecyclerTouchListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.time.Duration
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * Headings and values alternate, heading first, as GetDataAsync lays out
     * MainActivity.dataModel, so even indices are headings and odd indices are values.
     */
    private val info = arrayListOf("Owner Name", "RAMESH K PATEL", "Fuel Type", "PETROL")

    /** The app's start, as the README runs it: the stand-in servers, then the launcher. */
    @Test
    fun splashOpensMainActivity() {
        // The server's lazy property creates and starts it only on first access, so later calls to
        // start in other tests do nothing more.
        StubServer.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // SplashActivity starts MainActivity and finishes inside onCreate, so once setup returns,
        // that Intent is already queued and the splash is finishing.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // MainActivity is built from the exact Intent the splash started, as a real launch would
        // build it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        for (id in intArrayOf(R.id.toolbar, R.id.edt1, R.id.edt2, R.id.btnSearch)) {
            assertTrue(main.findViewById<View>(id).isShown)
        }
        // The banner container's first child must be an AdView, which MainActivity is expected to
        // add there.
        assertTrue(main.findViewById<LinearLayout>(R.id.banner_container).getChildAt(0) is AdView)
    }

    @Test
    fun drawerItems() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // Fires the menu item's action, then returns the next queued started Intent, or null when
        // the item started nothing.
        val select = { id: Int ->
            menu.performIdentifierAction(id, 0)
            shadowOf(main).nextStartedActivity
        }

        drawer.openDrawer(GravityCompat.START)
        // One second of looper time lets the drawer finish opening before home is chosen; the next
        // idle lets it finish closing.
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        assertNull(select(R.id.nav_home))
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        assertFalse(drawer.isDrawerVisible(GravityCompat.START))

        // Each app-list entry opens its own store web listing, and the strings must match exactly,
        // including how spaces are encoded.
        assertEquals("https://play.google.com/store/apps/developer?id=Sample%20Studio%20Group&hl=en", select(R.id.nav_more_apps).dataString)
        assertEquals("https://play.google.com/store/apps/developer?id=Demo+Labs", select(R.id.nav_other_apps).dataString)
        assertEquals(PolicyActivity::class.java.name, select(R.id.nav_policy).component!!.className)
        // By default Robolectric does not check that a started Intent resolves, so rate us goes
        // through here with its market: link.
        assertEquals("market://details?id=com.talsavel.rtoinfo", select(R.id.nav_rate_us).dataString)

        // Share wraps an ACTION_SEND in a chooser, so the text and subject are read from the
        // chooser's EXTRA_INTENT.
        val chooser = select(R.id.nav_share)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=com.talsavel.rtoinfo"))
        assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT))

        // With no store app for market links, rate us opens the store's web page instead.
        val web = "https://play.google.com/store/apps/details?id=com.talsavel.rtoinfo"
        // With checkActivities on, starting an Intent that nothing resolves throws. Registering a
        // ResolveInfo only for the web Intent leaves the market: link unresolved.
        shadowOf(main.application).checkActivities(true)
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), ResolveInfo())
        assertEquals(web, select(R.id.nav_rate_us).dataString)
    }

    @Test
    fun privacyPolicy() {
        val policy = Robolectric.buildActivity(PolicyActivity::class.java).setup().get()
        assertEquals("Privacy Policy", policy.supportActionBar!!.title)
        // The WebView check shows only which URL was loaded. Opening the packed resources file
        // shows the asset was actually built into the app.
        assertEquals("file:///android_asset/policy.html", shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        ZipFile("target/resources.ap_").use { assertNotNull(it.getEntry("assets/policy.html")) }

        // Back is expected to finish the policy screen.
        policy.onBackPressed()
        assertTrue(policy.isFinishing)
    }

    /**
     * Idling the main looper lets the RecyclerView lay out its rows before a test reads them as
     * children.
     */
    private fun detailList(): Pair<DetailActivity, RecyclerView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).putStringArrayListExtra("InfoArray", info)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        shadowOf(detail.mainLooper).idle()
        return Pair(detail, detail.findViewById(R.id.recycleView))
    }

    @Test
    fun vehicleDetailsListedAndShared() {
        val (detail, list) = detailList()
        // Every string gets its own row, so the list holds four rows for the four strings.
        assertEquals(info.size, list.childCount)
        for (i in info.indices) {
            val row = list.getChildAt(i)
            val title = row.findViewById<TextView>(R.id.titleText)
            assertEquals(info[i], title.text.toString())
            // Headings, at even positions, hide the divider and get a text size of 24 as textSize
            // reports it; values show the divider.
            assertEquals(if (i % 2 == 0) View.GONE else View.VISIBLE, row.findViewById<View>(R.id.divider).visibility)
            if (i % 2 == 0) assertEquals(24f, title.textSize)
        }
        // A row that held a heading and is reused for an entry gets the entry's text size back.
        val adapter = list.adapter as RecyclerAdapter
        // One holder is bound to a heading and then to a value, as a recycled row would be. Its
        // size must then equal a freshly bound value row, so binding a value has to undo the
        // heading's size.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        assertEquals(list.getChildAt(1).findViewById<TextView>(R.id.titleText).textSize, holder.textView.textSize)

        // clickMenuItem is true only when the share item was found and handled.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.shareBTN))
        val send = shadowOf(detail).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text puts each string on its own line, with a newline after the last one as
        // well.
        assertEquals("Owner Name\nRAMESH K PATEL\nFuel Type\nPETROL\n", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun recyclerTouchListenerReportsTappedRow() {
        val (detail, list) = detailList()
        val taps = ArrayList<Pair<View, Int>>()
        list.addOnItemTouchListener(RecyclerTouchListener(detail, object : RecyclerTouchListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                taps.add(Pair(view, position))
            }
        }))
        // Row 2 is the second heading. A child's left and top are relative to the RecyclerView, so
        // x and y are its centre in the list's own coordinates.
        val row = list.getChildAt(2)
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up comes 50 ms after the down at the same point, which counts as a tap rather than a
        // long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Exactly one report, carrying the row view itself and its adapter position.
        assertEquals(listOf(Pair(row, 2)), taps)
    }
}
