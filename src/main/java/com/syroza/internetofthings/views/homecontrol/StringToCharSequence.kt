/*
 * Function object that returns the given String unchanged as a CharSequence.
 */
package com.syroza.internetofthings.views.homecontrol

object StringToCharSequence: (String) -> CharSequence {
    override fun invoke(it: String) = it
}
