package com.rentaren.common.vo.models

import java.util.Locale

class WDTranslation : HashMap<String, String>() {
    /**
     * Looks up the entry for the default locale's language code, falling back to defaultValue, the
     * first translation found (taken when read: entries are added after construction).
     */
    fun getField(): String {
        val locale = Locale.getDefault()
        val lang = locale.language
        for (k in keys) if (defaultValue.length == 0) defaultValue = this.get(k) ?: ""
        var res = if (this.containsKey(lang)) this.get(lang) else defaultValue
        return res!!
    }

    private var defaultValue = ""
}
