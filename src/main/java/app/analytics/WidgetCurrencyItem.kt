package app.analytics

data class WidgetCurrencyItem(val symbol: String, val name: String, val icon: String) {
    // special symbols for CMBI indices
    var isCmbi = symbol.startsWith("cmbi")

    // constructor with default parameters
    constructor(): this("btc", "Bitcoin", "btc.png")
}
