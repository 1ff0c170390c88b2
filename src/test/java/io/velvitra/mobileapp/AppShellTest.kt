/*
 * Robolectric tests drive MainActivity and SettingsActivity against a fresh ApiServer for each
 * test, with the api.base system property pointing the app's requests at it. Helpers lay out a
 * RecyclerView and collect its rows' texts, so a test can wait with idleUntil until the list has
 * loaded. The tests then check the rows shown, the fragment in the container, the intents started
 * and the values stored in UserSettings. Teardown cancels the two lists' static timers before
 * stopping the server, so a list started in one test cannot tick into the next.
 */
package io.velvitra.mobileapp

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import app.crypto.DarkThemeSelector
import app.crypto.UserSettings
import com.sun.net.httpserver.HttpServer
import io.velvitra.mobileapp.currencies.CurrencyDetailActivity
import io.velvitra.mobileapp.indexes.IndexDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class AppShellTest {

    private lateinit var server: HttpServer
    /**
     * The application context reads the same preferences as the activities, so
     * UserSettings(context) sees what the screens stored.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // Port 0 lets the system choose a free port, and the actual port is read back from
        // server.address on the next line.
        server = ApiServer.start(0, "2.0.0")
        // This is set before any activity is built, because the app's requests go wherever
        // api.base points.
        System.setProperty("api.base", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopBackend() {
        // the lists started here are left running; their timers must not tick into later tests
        app.currency.CurrencyListFragment.updateTimer?.cancel()
        app.indexes.IndexesFragment.refreshTimer?.cancel()
        // stop(0) closes the server at once without waiting for exchanges still open.
        server.stop(0)
        System.clearProperty("api.base")
    }

    /**
     * Collects every TextView's text depth first, in child order; views that are neither TextView
     * nor ViewGroup contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The list is laid out first because an unlaid RecyclerView has no child rows, and the texts
     * would then be empty.
     */
    private fun rowTexts(activity: MainActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.item_recyclerView)
        layOut(list)
        return texts(list)
    }

    private fun prices(activity: MainActivity): List<String> {
        // Called only for its layout side effect, so that the rows are bound before their prices
        // are read.
        rowTexts(activity)
        val list = activity.findViewById<RecyclerView>(R.id.item_recyclerView)
        // Gives one entry per bound row, in screen order, taken from that row's currency_price
        // view.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.currency_price).text.toString() }
    }

    @Test
    fun mainActivityShowsCurrencyRowsAndSwitchesToIndexes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The condition re-lays the list on each pass, so this waits up to about 10 s for the
        // first response to be bound.
        idleUntil { "Bitcoin" in rowTexts(activity) }
        assertTrue(rowTexts(activity).containsAll(listOf("Bitcoin", "Ethereum", "Litecoin")))

        activity.findViewById<View>(R.id.main_indexes_button).performClick()
        // Runs the fragment transaction queued by the click before the container is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("IndexesFragment", activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)!!.javaClass.simpleName)
    }

    @Test
    fun symbolExtraOpensItsDetailScreen() {
        // Each pair is a symbol sent in the "Symbol" extra and the detail screen that MainActivity
        // must start for it, with the symbol passed on uppercased.
        for ((symbol, screen) in listOf("eth" to CurrencyDetailActivity::class.java, "cmbi10" to IndexDetailActivity::class.java)) {
            val intent = Intent(context, MainActivity::class.java).putExtra("Symbol", symbol)
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            // nextStartedActivity takes the intent off Robolectric's queue, so it is read once per
            // pass of the loop.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            assertEquals(symbol.uppercase(), started.getStringExtra("symbol"))
            // the catalog the list loaded holds the symbol, so the detail screen stays open
            assertFalse(Robolectric.buildActivity(screen, started).setup().get().isFinishing)
        }
    }

    /**
     * Taps the settings row at position row, picks label in the AlertDialog that opens, and
     * asserts that the row then shows label.
     */
    private fun pick(settings: SettingsActivity, row: Int, label: String) {
        val list = settings.findViewById<RecyclerView>(R.id.list_section_recyclerView)
        layOut(list)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's choices are read from its adapter, so the choice is found by its text and
        // not by a fixed position.
        val items = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        dialog.listView.performItemClick(null, items.indexOf(label), 0)
        // Lets the click's handler run and the settings list rebind before it is laid out again.
        shadowOf(Looper.getMainLooper()).idle()
        layOut(list)
        assertTrue(texts(list.findViewHolderForAdapterPosition(row)!!.itemView).contains(label))
    }

    @Test
    fun settingsChoicesChangeTheCurrenciesList() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // A "$" price means the list has loaded with the default price source before any setting
        // changes.
        idleUntil { prices(activity).any { it.startsWith("$") } }

        activity.findViewById<View>(R.id.menu_imageView).performClick()
        // The menu tap only queues the intent; the test builds SettingsActivity from that intent
        // itself.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        // MainActivity is paused while settings is in front, so the later resume behaves like
        // returning from the settings screen.
        controller.pause()
        val settingsController = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
        val settings = settingsController.get()
        assertTrue(texts(settings.findViewById(R.id.list_section_recyclerView)).any { it.startsWith("Crypto Version: ") })

        // Row 1 chooses the price source and row 0 the market cap column; the stored values are
        // checked just below.
        pick(settings, 1, "Price BTC")
        pick(settings, 0, "Market Cap")
        assertEquals("BTC", UserSettings(context).priceSource)
        assertEquals("CapMrktCurUSD", UserSettings(context).currencyMarketCap)
        settings.findViewById<View>(R.id.back_button_imageView).performClick()
        assertTrue(settings.isFinishing)
        // Settings is torn down before MainActivity resumes, so only one activity is resumed at a
        // time.
        settingsController.pause().stop().destroy()
        controller.resume()
        // the prices in bitcoin that follow are CurrencyListTest's
        assertEquals("Market Cap", activity.findViewById<TextView>(R.id.market_cap_header_textView).text.toString())
        assertEquals("Price BTC", activity.findViewById<TextView>(R.id.price_change_header_textView).text.toString())
    }

    @Test
    fun themeSelectorStoresChoiceAndSetsNightMode() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val settings = controller.get()
        // Row 2 is the theme row; "Light" is stored as 1 and sets MODE_NIGHT_NO.
        pick(settings, 2, "Light")
        assertEquals(1, UserSettings(context).darkTheme)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        // A changed night mode recreates live activities, which Robolectric cannot nest; the
        // remaining choices go through the selector once the screen is gone.
        controller.pause().stop().destroy()
        for ((index, mode) in listOf(2 to AppCompatDelegate.MODE_NIGHT_YES, 0 to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)) {
            // The selector is built from the destroyed screen and invoked with a choice index.
            // Index 2 must store 2 and set MODE_NIGHT_YES, and index 0 must store 0 and set
            // MODE_NIGHT_FOLLOW_SYSTEM.
            DarkThemeSelector(settings, 2)(index)
            assertEquals(index, UserSettings(context).darkTheme)
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }
}
