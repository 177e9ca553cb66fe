/*
 * Maps a String to CharSequence by returning the same part unchanged.
 */
package com.syroza.internetofthings.views.settings.module_settings

object PartToCharSequence : (String) -> CharSequence {
    override fun invoke(part: String) = part
}
