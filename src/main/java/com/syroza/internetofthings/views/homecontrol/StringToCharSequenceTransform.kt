/*
 * Identity function returning the String unchanged as a CharSequence.
 */
package com.syroza.internetofthings.views.homecontrol

object StringToCharSequenceTransform : (String) -> CharSequence {
    override fun invoke(text: String) = text
}
