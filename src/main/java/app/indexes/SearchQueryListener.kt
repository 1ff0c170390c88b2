/*
 * Feeds search text into the asset list's filter and rebuilds the list on every text change and on
 * submit.
 */
package app.indexes

import android.util.Log
import util.logTag
import android.widget.SearchView

class SearchQueryListener(val owner: IndexesFragment) : SearchView.OnQueryTextListener {
    override fun onQueryTextChange(newText: String): Boolean {
        if (newText.isNotEmpty()) {
            Log.i(logTag, "Search Text Updated: $newText")
        }

        owner.recyclerViewAdapter.apply {
            filterText = newText
            refresh()
        }

        // Returning true tells SearchView the change was handled, so it shows no suggestions.
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        Log.i(logTag, "onQueryTextSubmit() called: $query")

        owner.recyclerViewAdapter.apply {
            filterText = query
            refresh()
        }

        // Returning false lets SearchView carry out its default submit action after the list is
        // filtered.
        return false
    }
}
