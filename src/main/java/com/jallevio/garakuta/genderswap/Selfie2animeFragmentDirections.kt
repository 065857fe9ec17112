/*
 * Wraps the action_to_menu navigation action, which carries no arguments, as NavDirections.
 */
package com.jallevio.garakuta.genderswap

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class Selfie2animeFragmentDirections private constructor() {
    companion object {
        fun actionToMenu(): NavDirections = ActionOnlyNavDirections(R.id.action_to_menu)
    }
}
