/*
 * Robolectric tests drive MainActivity against a local Python stub server started once for the
 * class. Before each test, every request is pointed at that stub and the process-wide caches are
 * cleared. Volley answers arrive asynchronously, so tests poll while draining the main looper.
 */
package org.lorbevex.evative

import android.content.Intent.ACTION_VIEW
import android.os.Looper.getMainLooper
import android.provider.Settings.ACTION_LOCALE_SETTINGS
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.findNavController
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.lorbevex.evative.data.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import siren.head.mods.edition.R

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        /**
         * The stub's first output line is read as its port, and that read blocks class setup until
         * the line is printed.
         */
        val server: Process = ProcessBuilder("python3", "stubs/server.py", "0").start()
        val port = server.inputStream.bufferedReader().readLine()

        @AfterClass @JvmStatic
        fun stopServer() = server.destroy()
    }

    /**
     * JUnit creates a new instance per test, so each test gets a fresh controller.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java)
    val activity get() = controller.get()
    val navController get() = activity.findNavController(R.id.navHost)
    /**
     * Empty while no list view exists, for example on the start screen.
     */
    val rows get() = activity.findViewById<ViewGroup>(R.id.recyclerViewMods)?.children?.toList().orEmpty()

    @Before
    fun clearCaches() {
        // The caches are singletons that survive between tests, so they must be reset here; some
        // tests later override server.base with port 1.
        System.setProperty("server.base", "http://127.0.0.1:$port")
        CheckCache.checkData.value = null
        ModsCache.mods.clear()
        AffiliatesCache.affiliates.clear()
    }

    fun waitUntil(condition: () -> Boolean) {
        // Checks up to 300 times with 20 ms pauses, about 6 s. It runs queued main-looper tasks
        // between checks so callbacks posted to the main thread get delivered.
        for (i in 1..300) if (condition()) return else Thread.sleep(20).also { shadowOf(getMainLooper()).runToEndOfTasks() }
        fail("timed out")
    }

    fun atMods() = navController.currentDestination?.id == R.id.modsFragment

    /**
     * Four rows are expected: the stub's two mods and two affiliates.
     */
    fun openModsList() = controller.setup().also { waitUntil { rows.size == 4 } }.get()

    fun assertClickOpens(view: View?, data: String?, action: String = ACTION_VIEW) {
        view!!.performClick()
        shadowOf(getMainLooper()).idle()
        // Action and data are compared as one pair so a failure shows both.
        shadowOf(activity).nextStartedActivity.run { assertEquals(action to data, this.action to dataString) }
    }

    @Test
    fun startMovesOnToModsForGood() {
        controller.setup()
        waitUntil(::atMods)
        // getBackStackEntry throws IllegalArgumentException for a destination not on the back
        // stack, proving the start screen was removed.
        assertThrows(IllegalArgumentException::class.java) { navController.getBackStackEntry(R.id.startFragment) }
    }

    @Test
    fun failedCheckWithAddressPromptsUpdate() {
        // A preset cache skips the network check; button1 is the dialog's positive button.
        CheckCache.checkData.value = CheckData(false, "https://example.com/app")
        controller.setup()
        assertClickOpens(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1), "https://example.com/app")
    }

    @Test
    fun listShowsModsInOrderThenAffiliatesAndKeepsThem() {
        openModsList()
        assertEquals(listOf("Map – Forest", "Skin", "More Apps", "Top Games"), rows.map { it.findViewById<TextView>(R.id.itemTitle)!!.text.toString() })
        // Pointing requests away from the stub before recreating shows that the rows come from the
        // caches, with no error toast.
        System.setProperty("server.base", "http://127.0.0.1:1")
        controller.recreate()
        waitUntil { rows.size == 4 }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rowButtonsOpenTheirAddresses() {
        openModsList()
        // rows[1] is the second mod and rows[3] the second affiliate.
        assertClickOpens(rows[1].findViewById(R.id.itemButton), "https://mods.example.com/12")
        assertClickOpens(rows[3].findViewById(R.id.itemButton), "https://apps.example.com/games")
    }

    @Test
    fun settingsOpensLanguageSettings() = assertClickOpens(openModsList().findViewById(R.id.settingsTv), null, ACTION_LOCALE_SETTINGS)

    @Test
    fun backOnModsLeavesTheApp() {
        // Back on the mods screen must finish the activity rather than return to start.
        openModsList().onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedRequestsShowToastAndStartStillMovesOn() {
        // The check and the list requests all fail here; the check falls back to a failed result,
        // yet the mods screen is still reached.
        System.setProperty("server.base", "http://127.0.0.1:1")
        controller.setup()
        waitUntil { atMods() && ShadowToast.getTextOfLatestToast() == activity.getString(R.string.load_error) }
    }
}
