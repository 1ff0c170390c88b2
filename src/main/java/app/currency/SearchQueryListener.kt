package app.currency

import android.util.Log
import android.widget.SearchView
import util.logTag

class SearchQueryListener(private val fragment: CurrencyListFragment) : SearchView.OnQueryTextListener {
    /**
     * Returning false lets the SearchView run its default submit handling.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        Log.i(logTag(), "onQueryTextSubmit() called: $query")
        val recyclerViewAdapter = fragment.recyclerViewAdapter
        recyclerViewAdapter.searchText = query
        recyclerViewAdapter.refreshAll()

        return false
    }

    // Triggered everytime a change is made to search text box, will always contain full text not just latest character
    override fun onQueryTextChange(newText: String): Boolean {
        if(newText.isNotEmpty()) Log.i(logTag(), "Search Text Updated: $newText")
        val recyclerViewAdapter = fragment.recyclerViewAdapter
        // An empty string matches every name and symbol, so clearing the box shows the full list.
        recyclerViewAdapter.searchText = newText
        recyclerViewAdapter.refreshAll()
        return true
    }
}
