/*
 * Returns the given string unchanged, typed as a CharSequence, wherever such a function is
 * expected.
 */
package com.syroza.internetofthings.views.settings.module_settings

object IdentityCharSequenceCopy : Function1<String, CharSequence> {
    override fun invoke(text: String): CharSequence {
        return text
    }
}
