package com.rentaren.common.vo.models

import java.util.Locale

class WDTranslation : HashMap<String, String>() {
    /**
     * Looks up the entry for the default locale's language code, falling back to defaultValue.
     */
    fun getField(): String {
        val locale = Locale.getDefault()
        val lang = locale.language
        var res = if (this.containsKey(lang)) this.get(lang) else defaultValue
        return res!!
    }

    private var defaultValue = ""

    init {
        // Runs at construction, before any entries are added.
        for (k in keys) if (defaultValue.length == 0) defaultValue = k
    }
}
