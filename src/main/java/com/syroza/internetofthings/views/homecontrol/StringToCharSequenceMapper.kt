/*
 * Identity mapper returning the given String as its CharSequence.
 */
package com.syroza.internetofthings.views.homecontrol

object StringToCharSequenceMapper : (String) -> CharSequence {
    override fun invoke(text: String) = text
}
