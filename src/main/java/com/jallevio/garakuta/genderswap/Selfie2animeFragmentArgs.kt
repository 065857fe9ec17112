/*
 * Reads the required rootDir string out of a navigation argument Bundle into a typed value; a
 * missing or null entry throws IllegalArgumentException naming rootDir.
 */
package com.jallevio.garakuta.genderswap

import android.os.Bundle
import androidx.navigation.NavArgs

data class Selfie2animeFragmentArgs(val rootDir: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): Selfie2animeFragmentArgs {
            bundle.setClassLoader(Selfie2animeFragmentArgs::class.java.classLoader)
            val rootDir = bundle.getString("rootDir")
                ?: throw IllegalArgumentException("Required argument \"rootDir\" is missing and does not have an android:defaultValue")
            return Selfie2animeFragmentArgs(rootDir)
        }
    }
}
