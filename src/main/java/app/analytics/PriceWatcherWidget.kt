/*
 * Keeps home-screen widgets showing one coin's or index's current value, its change over roughly a
 * day, and the time of the latest value. Each update or options change goes through updateWidget,
 * which reads the widget's stored "symbol|name|icon" string from preferences and passes it to
 * updateWidgetData. updateWidgetData builds the request URL and starts an asynchronous request.
 * Its callback calls updateViews, which reads the first and last rows of the series, builds the
 * RemoteViews with a tap intent, and hands them to the AppWidgetManager.
 */
package app.analytics

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import app.crypto.AssetApi
import app.crypto.CoinIconRegistry.coinIcons
import app.crypto.UserSettings
import app.crypto.ValueStyle
import app.currency.CurrencyUpdater
import io.velvitra.mobileapp.MainActivity
import io.velvitra.mobileapp.R
import org.json.JSONObject
import util.formatValue
import util.logTag

class PriceWatcherWidget : AppWidgetProvider() {
    /**
     * The symbol is appended at the end as the assets value. 1441 one-minute rows span 1440
     * minutes, which is 24 hours, so the first row can serve as the day-old price.
     */
    val assetMetricsUrl = "https://api.metrics.example/v4/timeseries/asset-metrics?api_key=YOUR_API_KEY&metrics=ReferenceRate&frequency=1m&page_size=1441&assets="
    /**
     * Here 5761 rows at 15 seconds span 5760 × 15 s = 86400 s, which is also 24 hours.
     */
    val indexLevelsUrl = "https://api.metrics.example/v4/timeseries/index-levels?api_key=YOUR_API_KEY&frequency=15s&page_size=5761&indexes="


    /**
     * A resize or option change redraws only this widget. If the context or manager is null, the
     * redraw is skipped but super is still called.
     */
    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        if (context != null && appWidgetManager != null) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }


    /**
     * Each id gets its own configuration lookup and its own network request.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (widgetId in appWidgetIds)
            updateWidget(context, appWidgetManager, widgetId)
    }


    override fun onEnabled(context: Context) {
    }


    override fun onDisabled(context: Context) {
    }

    /**
     * Returns before the widget changes, because the views are only replaced inside the request
     * callback.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val userSettings = UserSettings(context)

        val widgetConfiguration = getWidgetConfiguration(userSettings, appWidgetId)

        updateWidgetData(widgetConfiguration, context, appWidgetManager, appWidgetId)
    }


    private fun getWidgetConfiguration(userSettings: UserSettings, appWidgetId: Int): String {
        // The preference key is built per widget, so id 7 reads "WidgetId_7".
        val prefId = "WidgetId_$appWidgetId"
        var widgetConfiguration = userSettings.preferences.getString(prefId, null)
        Log.d(userSettings.logTag(), "getWidgetConfiguration: $prefId -> $widgetConfiguration")

        // With nothing stored, the default item gives "btc|Bitcoin|btc.png".
        if (widgetConfiguration == null) {
            val widgetItemDefault = WidgetCurrencyItem()
            widgetConfiguration = "${widgetItemDefault.symbol}|${widgetItemDefault.name}|${widgetItemDefault.icon}"
        }

        return widgetConfiguration
    }


    private fun updateWidgetData(widgetConfiguration: String, context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        Log.d(logTag(), ">>> updateAppWidget: widgetConfiguration = $widgetConfiguration")
        // At least three fields are needed; a stored string with fewer makes config[2] throw.
        val config = widgetConfiguration.split("|")
        val widgetItem = WidgetCurrencyItem(config[0], config[1], config[2])

        // Symbols starting with "cmbi" use the index endpoint and read "level". All others use the
        // asset endpoint and the price metric.
        val dataUrl = if (widgetItem.isCmbi) "$indexLevelsUrl${widgetItem.symbol}" else "$assetMetricsUrl${widgetItem.symbol}"
        val valueName = if (widgetItem.isCmbi) "level" else CurrencyUpdater.PRICE_METRIC

        // If the response is null or its body does not parse, the widget keeps its previous
        // content.
        AssetApi().enqueueRequest(dataUrl) { _, response, _ ->
            if (response != null) {
                val responseJson = with(AssetApi) { response.parseJsonBody() }
                if (responseJson != null)
                    updateViews(context, appWidgetManager, appWidgetId, widgetItem, valueName, responseJson)
            }
        }
    }


    private fun updateViews(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int,
                            widgetItem: WidgetCurrencyItem, valueName: String, responseJson: JSONObject) {
        Log.d(logTag(), ">>> updateAppWidget: $widgetItem")
        // An empty "data" array makes the index -1 lookup below throw a JSONException.
        val data = responseJson.getJSONArray("data")
        // the last row is the current value, the first row the oldest one of the requested range
        val latest = data.get(data.length() - 1) as JSONObject
        val earliest = data.get(0) as JSONObject
        Log.d(logTag(), ">> response: " + data[0] + " ... " + data[data.length() - 1])

        val price = latest.getString(valueName).toDouble()
        // Drops an all-zero nanosecond fraction, so "12:00:00.000000000Z" becomes "12:00:00Z".
        val time = latest.getString("time").replace(".000000000", "")
        val price24h = earliest.getString(valueName).toDouble()
        // The change is relative to the earlier price, as in the lists. For example, 110 now
        // against 100 earlier gives 10/100 = 0.10. A zero earlier price yields an infinite or NaN value.
        val priceChange24h = (price - price24h) / price24h
        // Only a negative change picks red. Zero, and NaN from a zero earlier price, both show
        // green with the up arrow.
        val colorChange24h = context.resources.getColor(if (priceChange24h < 0) R.color.chartRed else R.color.chartGreen,
                null)
        val imageChange24h = if (priceChange24h < 0) R.drawable.ic_arrow_down_right else R.drawable.ic_arrow_up_right

        val views = RemoteViews(context.packageName, R.layout.price_watcher_widget).apply {
            setTextViewText(R.id.widget_name_textView, widgetItem.name)
            setTextViewText(R.id.widget_price_textView, formatValue(price, ValueStyle.PRICE_USD, null))
            setTextViewText(R.id.widget_percent_change_textView, formatValue(priceChange24h, ValueStyle.PERCENT, null))
            setTextViewText(R.id.widget_price_date_textView, time)
            // An icon key missing from the registry falls back to the generic icon.
            val icon = coinIcons[widgetItem.icon] ?: R.mipmap.generic
            setImageViewResource(R.id.widget_icon_imageView, icon)
            setImageViewResource(R.id.widget_trend_arrow_imageView, imageChange24h)
            setTextColor(R.id.widget_percent_change_textView, colorChange24h)

            // tapping the widget opens the app on the widget's symbol
            val symbol = widgetItem.symbol
            val pendingIntent: PendingIntent = Intent(context, MainActivity::class.java).let {
                // The symbol is put into the action because PendingIntent matching compares
                // actions but ignores extras. Without it, widgets sharing request code 0 would
                // reuse one intent carrying the first symbol.
                it.action = "ViewSymbol" + symbol
                it.putExtra("Symbol", symbol)

                PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }

            setOnClickPendingIntent(R.id.widget_container, pendingIntent)

        }

        Log.d(logTag(), "updateAppWidget: $appWidgetId: ${widgetItem.symbol}: $price, $time")
        // Replaces this widget's whole layout with the new views.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
