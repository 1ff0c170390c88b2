/*
 * Asks every placed PriceWatcherWidget to refresh by broadcasting the standard update action with
 * all of its widget ids, which reaches the provider's onUpdate.
 */
package app.analytics

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import util.logTag

class WidgetUpdater {

    companion object {
        fun updateAll(context: Context) {
            val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, PriceWatcherWidget::class.java))
            // The explicit class limits delivery to this provider, and the broadcast is sent even
            // when the id array is empty.
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, PriceWatcherWidget::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)

            Log.d(logTag(), "updateAllWidgets: sendBroadcast()")
            context.sendBroadcast(intent)
        }
    }

}
