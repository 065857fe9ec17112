/*
 * Puts a NavHostFragment for nav_graph over the whole content area and makes it the primary
 * navigation fragment, so back presses reach its NavController.
 */
package com.jallevio.garakuta.genderswap

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the host itself, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            // The launching Intent's extras (rootDir: the photo's path) become the start destination's arguments.
            val host = NavHostFragment.create(R.xml.nav_graph, intent.extras)
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }
}
