/*
 * Builds the settings screen: it inflates the shared list layout, titles it with the installed
 * versionName and hands the list to a SettingsAdapter. The adapter reads this activity's
 * userSettings on every bind, so userSettings is set before the adapter is created.
 */
package io.velvitra.mobileapp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.crypto.ActionClickListener
import app.crypto.UserSettings
import app.databinding.ListSectionBinding

/**
 * Lists the market cap, price source and theme choices and the data version passed as the
 * "FileVersion" extra. Each choice is stored by its selector, which redraws its row.
 */
class SettingsActivity : AppCompatActivity() {

    lateinit var userSettings: UserSettings
    lateinit var recyclerAdapter: SettingsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflating with attachToParent set to true adds the layout to the window's content view,
        // so no setContentView call follows.
        val binding = ListSectionBinding.inflate(layoutInflater, findViewById(android.R.id.content), true)
        userSettings = UserSettings(this)
        // A missing extra becomes an empty string, so the version row then shows a blank title.
        recyclerAdapter = SettingsAdapter(this, intent.getStringExtra("FileVersion") ?: "")

        binding.headerBinding.backButtonImage.setOnClickListener(ActionClickListener(this, ActionClickListener.SETTINGS_BACK))
        binding.titleView.setText(R.string.settings_title)
        binding.subtitleView.text = getString(R.string.settings_app_version, packageManager.getPackageInfo(packageName, 0).versionName)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = recyclerAdapter
    }
}
