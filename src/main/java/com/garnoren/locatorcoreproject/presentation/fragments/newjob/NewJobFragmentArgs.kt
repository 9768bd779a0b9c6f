/*
 * Navigation arguments for the new job screen: an optional array of longs stored under the key
 * selectedPoints.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.newjob

import android.os.Bundle
import androidx.navigation.NavArgs

data class NewJobFragmentArgs(
  val selectedPoints: LongArray? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLongArray("selectedPoints", this.selectedPoints)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NewJobFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.setClassLoader(NewJobFragmentArgs::class.java.classLoader)
      val __selectedPoints : LongArray?
      if (bundle.containsKey("selectedPoints")) {
        __selectedPoints = bundle.getLongArray("selectedPoints")
      } else {
        __selectedPoints = null
      }
      return NewJobFragmentArgs(__selectedPoints)
    }
  }
}
