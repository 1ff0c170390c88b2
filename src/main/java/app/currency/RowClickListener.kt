/*
 * Handles row taps for two hosts chosen by kind. Kind 0 treats target as CryptoListAdapter and
 * opens the currency detail screen for the asset in the clicked view's tag. Any other kind
 * finishes target as an IndexDetailActivity.
 */
package app.currency

import android.content.Intent
import android.util.Log
import android.view.View
import app.crypto.CryptoAsset
import io.velvitra.mobileapp.currencies.CurrencyDetailActivity
import io.velvitra.mobileapp.indexes.IndexDetailActivity
import util.logTag

class RowClickListener(private val target: Any, private val kind: Int) : View.OnClickListener
{
    override fun onClick(v: View)
    {
        when(kind)
        {
            0 -> {
        val target = target as CryptoListAdapter
        val cryptoAsset = v.tag as CryptoAsset

        Log.i(target.logTag(), "Clicked ${cryptoAsset.symbol}")
        val intent = Intent(v.context, CurrencyDetailActivity::class.java)
        intent.putExtra("symbol", cryptoAsset.symbol)

        v.context.startActivity(intent)
    }

            else -> { val target = target as IndexDetailActivity
        target.finish() }
        }
    }
}
