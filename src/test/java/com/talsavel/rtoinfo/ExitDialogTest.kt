/*
 * Checks the dialog MainActivity shows on back. Its grid of other apps first shows the list cached
 * in TinyDB under AppLOGO, then the sheet the local server returns, and it also has rate, cancel
 * and exit actions. Before each test the server is started and exactly one app is cached, so what
 * the grid shows before and after the request can be told apart.
 */
package com.talsavel.rtoinfo

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talsavel.rtoinfo.models.GSMoreApp
import com.talsavel.rtoinfo.utils.TinyDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class ExitDialogTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own MainActivity, built
     * before cacheOneApp writes the cache.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Before
    fun cacheOneApp() {
        StubServer.start()
        // Writes one app under AppLOGO, the key the dialog reads, so the grid has something to
        // show before any answer arrives.
        TinyDB(main).putListObject("AppLOGO", arrayListOf(GSMoreApp("Cached App", "http://localhost:8765/icons/cached.png",
                "https://play.google.com/store/apps/details?id=com.example.cached")))
    }

    private fun openDialog(): AlertDialog {
        main.onBackPressed()
        // getLatestAlertDialog returns the most recently created dialog, so it is the one this
        // back press opened.
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    /** Lays the grid out without running the main looper, so that no answer is delivered meanwhile. */
    private fun shownNames(grid: RecyclerView): List<String> {
        // A fixed width with unbounded height makes the grid lay out every item as a child, not
        // just those a set height would fit.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, grid.measuredWidth, grid.measuredHeight)
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.txtAppName).text.toString() }
    }

    private fun cachedNames() = TinyDB(main).getListObject("AppLOGO", GSMoreApp::class.java).map { it.getName() }

    @Test
    fun backShowsCachedAppsThenTheSheet() {
        val grid = openDialog().findViewById<RecyclerView>(R.id.recyclerViewMoreApp)
        assertEquals(listOf("Cached App"), shownNames(grid))

        // More than one cached app means the server's sheet has replaced the single cached app in
        // TinyDB.
        waitUntil { cachedNames().size > 1 }
        val sheet = listOf("Fuel Price Today", "E-Challan Status", "Driving Licence Test", "Toll Plaza Finder")
        assertEquals(sheet, cachedNames())
        assertEquals(sheet, shownNames(grid))

        // Row 1 is the second sheet entry, so clicking it should start that entry's link.
        grid.getChildAt(1).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.challan", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun rateCancelAndExit() {
        var dialog = openDialog()
        // Rate closes the dialog and opens this app's market: link.
        dialog.findViewById<View>(R.id.txtrate).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("market://details?id=com.talsavel.rtoinfo", shadowOf(main).nextStartedActivity.dataString)

        dialog = openDialog()
        dialog.findViewById<View>(R.id.txtcancel).performClick()
        // Cancel only closes the dialog and starts nothing.
        assertFalse(dialog.isShowing)

        openDialog().findViewById<View>(R.id.txtexit).performClick()
        // Robolectric hands the started activities back last first: SplashActivity, then home.
        val home = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun offlineShowsCachedAppsWithoutRequest() {
        // With no active network, opening the dialog shows a toast and the cached list, and is
        // expected to send no request.
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val grid = openDialog().findViewById<RecyclerView>(R.id.recyclerViewMoreApp)
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast())

        // Online, the stand-in's sheet replaces the cached app well within this time.
        Thread.sleep(1000)
        // Any answer that had arrived would be delivered now, so only the cached app left in both
        // the grid and the cache shows that no request was made.
        shadowOf(main.mainLooper).idle()
        assertEquals(listOf("Cached App"), shownNames(grid))
        assertEquals(listOf("Cached App"), cachedNames())
    }
}
