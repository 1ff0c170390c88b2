/*
 * Hosts one list fragment at a time in main_fragment_container. The two buttons swap it. On a
 * first launch, the "Symbol" extra picks the list, and the matching detail activity opens on top.
 */
package io.velvitra.mobileapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.crypto.UserSettings
import app.currency.CurrencyListFragment
import app.indexes.IndexesFragment
import io.velvitra.mobileapp.currencies.CurrencyDetailActivity
import io.velvitra.mobileapp.indexes.IndexDetailActivity
import java.util.Locale

/**
 * Shows the currencies list or the indexes list, one at a time, switched by the two buttons below
 * them. Started with the widget's "Symbol" extra, it also opens that symbol's detail screen; "cmbi"
 * symbols are indexes.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate, so the activity's views are created with the chosen
        // theme.
        UserSettings(this).applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.main_currencies_button).setOnClickListener { show(CurrencyListFragment::class.java) }
        findViewById<View>(R.id.main_indexes_button).setOnClickListener { show(IndexesFragment::class.java) }

        // Only on a fresh start: after recreation the fragment manager restores the shown list,
        // and the detail screen is not opened again.
        if (savedInstanceState == null) {
            val symbol = intent.getStringExtra("Symbol")
            // the detail screens look the symbol up in the registry that this list's catalog fills
            show(if (symbol?.startsWith("cmbi") == true) IndexesFragment::class.java else CurrencyListFragment::class.java)
            symbol?.let { openDetail(it) }
        }
    }

    private fun show(fragmentClass: Class<out Fragment>) {
        // Replacing only when a different class is shown keeps a repeated tap from rebuilding the
        // same list.
        if (supportFragmentManager.findFragmentById(R.id.main_fragment_container)?.javaClass != fragmentClass) {
            supportFragmentManager.beginTransaction().replace(R.id.main_fragment_container, fragmentClass, null).commit()
        }
    }

    private fun openDetail(symbol: String) {
        val detail = if (symbol.startsWith("cmbi")) IndexDetailActivity::class.java else CurrencyDetailActivity::class.java
        // The symbol is uppercased with Locale.US, so "btc" is opened as "BTC".
        startActivity(Intent(this, detail).putExtra("symbol", symbol.uppercase(Locale.US)))
    }
}
