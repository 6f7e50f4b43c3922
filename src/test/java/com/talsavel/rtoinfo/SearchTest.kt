/*
 * Checks the search screen. Typing a number across two fields and pressing search runs
 * GetDataAsync against the local server, which either opens DetailActivity with the vehicle's
 * headings and values or shows a toast. It also checks that focus moves to the second field and
 * that the screen survives being recreated.
 */
package com.talsavel.rtoinfo

import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity and fresh
     * fields.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val edt1 = main.findViewById<EditText>(R.id.edt1)
    private val edt2 = main.findViewById<EditText>(R.id.edt2)

    @Before
    fun startServer() {
        StubServer.start()
    }

    private fun search(first: String, second: String) {
        edt1.setText(first)
        edt2.setText(second)
        main.findViewById<Button>(R.id.btnSearch).performClick()
        // Half a second of looper time runs the work the click posted. The request itself finishes
        // on a background thread, so the tests then wait with waitUntil.
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun searchOpensTheVehicleDetails() {
        // The two parts are joined into one number before it is sent to the server.
        search("GJ01AB", "1234")
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        // Headings and values alternate in the order the response lists them, because GetDataAsync
        // adds each key followed by its value.
        assertEquals(listOf("Registration No", "GJ01AB1234", "Owner Name", "RAMESH K PATEL",
                "Registration Date", "14-Mar-2016", "Vehicle Class", "Motor Car (LMV)", "Fuel Type", "PETROL",
                "Maker / Model", "MARUTI SUZUKI / SWIFT VXI", "Chassis No", "MA3FJEB1S00XXXXXX",
                "Engine No", "K12MNXXXXXX", "Insurance Upto", "13-Mar-2027", "Registering Authority", "RTO AHMEDABAD"),
                intent.getStringArrayListExtra("InfoArray"))
    }

    @Test
    fun unknownNumberShowsToastAndOpensNothing() {
        // The server answers 404 for this number, and GetDataAsync turns that into the message
        // checked below.
        search("GJ01AB", "9999")
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("No vehicle found with this number.", ShadowToast.getTextOfLatestToast())
        // No DetailActivity is started when the lookup finds nothing.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun focusMovesToSecondFieldAfterSixCharacters() {
        edt1.requestFocus()
        for (letter in "GJ01A") {
            edt1.append(letter.toString())
        }
        // After five characters, focus is still in the first field.
        assertFalse(edt2.hasFocus())
        edt1.append("B")
        // The sixth character moves focus to the second field.
        assertTrue(edt2.hasFocus())
    }

    @Test
    fun rotationRecreatesTheSearchScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // recreate destroys and rebuilds the activity, as a configuration change such as rotation
        // would.
        controller.recreate()
        assertTrue(controller.get().findViewById<View>(R.id.btnSearch).isShown)
    }
}
