/*
 * Maps a String to CharSequence by returning the same query unchanged.
 */
package com.syroza.internetofthings.views.settings.module_settings

object QueryToCharSequence : (String) -> CharSequence {
    override fun invoke(query: String) = query
}
