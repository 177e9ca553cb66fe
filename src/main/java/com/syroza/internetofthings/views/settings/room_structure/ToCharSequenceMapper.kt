/*
 * Identity String-to-CharSequence transform used when joining appliance order lists.
 */
package com.syroza.internetofthings.views.settings.room_structure

object ToCharSequenceMapper : (String) -> CharSequence {
    override fun invoke(text: String): CharSequence {
      return text
    }
}
