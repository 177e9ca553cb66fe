/*
 * A name callback that adds the curtain at the holder's current adapter position under the given
 * name, then increments the fragment's numberOfNonDeleted.
 */
package com.syroza.internetofthings.views.settings.module_settings

class CurtainNameSubmitAction(
        private val fragment: CurtainSettingsFragment,
        private val holder: CurtainSettingsFragment.CurtainListAdapter.CurtainViewHolder
) : (String) -> Unit {
    override fun invoke(name: String) {
        with(fragment) {
            addCurtain(curtainList[holder.adapterPosition], name, holder)
            numberOfNonDeleted++
        }
    }
}
