/*
 * Lets the user pick which currency or index a newly placed price widget shows. The list holds the
 * bundled currencies first and the indexes after them. The tapped row is saved in the preferences
 * before the widget is redrawn, and only a tap reports success to the widget host.
 */
package app.analytics

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.crypto.AssetApi
import app.crypto.UserSettings
import io.velvitra.mobileapp.R
import java.util.Locale
import util.readRawJson

/**
 * Opened by the widget host when a PriceWatcherWidget is placed. Lists the currencies and indexes
 * of the bundled catalogs; a tap stores "symbol|name|icon" under "WidgetId_<id>", which
 * PriceWatcherWidget reads, and updates that widget. Backing out leaves RESULT_CANCELED.
 */
class PriceWatcherWidgetConfigureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, so any way out other than a tap reports a cancelled placement.
        setResult(RESULT_CANCELED)
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val items = AssetApi.parseAssets(readRawJson(R.raw.currencies)).map { WidgetCurrencyItem(it.symbol, it.name, it.iconFilename) } +
                AssetApi.parseIndexAssets(readRawJson(R.raw.indexes)).map { WidgetCurrencyItem(it.symbol, it.name, it.iconFilename) }

        val list = ListView(this)
        // Labels are mapped from items in the same order, so a row's position indexes items
        // directly; name "X" with symbol "abc" shows as "X (ABC)".
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items.map { "${it.name} (${it.symbol.uppercase(Locale.US)})" })
        list.setOnItemClickListener { _, _, position, _ ->
            val item = items[position]
            UserSettings(this).preferences.edit().putString("WidgetId_$widgetId", "${item.symbol}|${item.name}|${item.icon}").apply()
            // Runs after the preference is written, so the redraw already sees the new choice.
            PriceWatcherWidget().updateWidget(this, AppWidgetManager.getInstance(this), widgetId)
            // The host gets the widget id back with RESULT_OK.
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
            finish()
        }
        setContentView(list)
    }
}
