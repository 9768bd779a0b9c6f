/*
 * Carries the single alreadyAccepted flag for the license screen and converts it to and from a
 * Bundle under the key alreadyAccepted.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.eula

import android.os.Bundle
import androidx.navigation.NavArgs

data class EulaFragmentArgs(
  val alreadyAccepted: Boolean = true
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("alreadyAccepted", this.alreadyAccepted)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EulaFragmentArgs {
      bundle.classLoader = EulaFragmentArgs::class.java.classLoader
      val __alreadyAccepted : Boolean
      // A missing key falls back to true, the same as the constructor default, so a bundle without
      // the key hides the accept and decline buttons.
      if (bundle.containsKey("alreadyAccepted")) {
        __alreadyAccepted = bundle.getBoolean("alreadyAccepted")
      } else {
        __alreadyAccepted = true
      }
      return EulaFragmentArgs(__alreadyAccepted)
    }
  }
}
