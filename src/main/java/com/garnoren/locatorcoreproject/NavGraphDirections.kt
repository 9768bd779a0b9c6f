/*
 * Builds NavDirections objects for the Navigation component's actions. Callers use only the
 * companion factory functions. Actions with no arguments become ActionOnlyNavDirections. Each
 * action with one argument gets a private data class that pairs the action's resource id with a
 * Bundle holding that argument under a fixed key. The destination fragment must read the argument
 * back under that same key. hashCode and toString are overridden so that array arguments are
 * hashed and printed by their contents rather than by reference.
 */
package com.garnoren.locatorcoreproject

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.util.Arrays

/**
 * The private constructor prevents instances, so the companion functions are the only way to get
 * directions.
 */
class NavGraphDirections private constructor() {
  private data class ActionHomescreenToNewJobFragment(
    val selectedPoints: LongArray? = null
  ) : NavDirections {
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // A null array is stored as null under "selectedPoints", so the destination sees the key
        // with no value.
        result.putLongArray("selectedPoints", this.selectedPoints)
        return result
      }

    /**
     * The returned id selects the action in the navigation graph; the framework sends this Bundle
     * to the action's destination.
     */
    override fun getActionId(): Int =
      R.id.action_homescreenToNewJobFragment

    /**
     * Arrays.hashCode hashes by content and returns 0 for null, so two instances holding equal
     * point ids give the same hash.
     */
    override fun hashCode(): Int = (Arrays.hashCode(selectedPoints))

    /**
     * The safe call yields null for a missing array, so the template prints "selectedPoints=null".
     */
    override fun toString(): String =
        "ActionHomescreenToNewJobFragment(selectedPoints=${selectedPoints?.contentToString()})"
  }

  private data class ActionHomescreenToEulaFragment(
    val alreadyAccepted: Boolean = true
  ) : NavDirections {
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("alreadyAccepted", this.alreadyAccepted)
        return result
      }

    override fun getActionId(): Int =
      R.id.action_homescreenToEulaFragment

    /**
     * The hash is 1 when alreadyAccepted is true and 0 when it is false.
     */
    override fun hashCode(): Int = (if( alreadyAccepted) 1 else 0)

    override fun toString(): String = "ActionHomescreenToEulaFragment(alreadyAccepted=${alreadyAccepted})"
  }

  private data class ActionNewJobFragmentToReceiveDataFragment(
    val previewModeOnly: Boolean = true
  ) : NavDirections {
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // The flag is packed under the key "previewModeOnly", the same key the job-history action
        // below uses.
        result.putBoolean("previewModeOnly", this.previewModeOnly)
        return result
      }

    override fun getActionId(): Int =
      R.id.action_newJobFragmentToReceiveDataFragment

    override fun hashCode(): Int = (if( previewModeOnly) 1 else 0)

    override fun toString(): String = "ActionNewJobFragmentToReceiveDataFragment(previewModeOnly=${previewModeOnly})"
  }

  private data class ActionJobHistoryFragmentToReceiveDataFragment(
    val previewModeOnly: Boolean = true
  ) : NavDirections {
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("previewModeOnly", this.previewModeOnly)
        return result
      }

    /**
     * This id differs from the new-job action's id, although both actions carry the same argument
     * under the same key.
     */
    override fun getActionId(): Int =
      R.id.action_jobHistoryFragmentToReceiveDataFragment

    override fun hashCode(): Int = (if( previewModeOnly) 1 else 0)

    override fun toString(): String = "ActionJobHistoryFragmentToReceiveDataFragment(previewModeOnly=${previewModeOnly})"
  }

  private data class ActionSendAllDataToNewTicketFragment(
    val selectedPoints: LongArray? = null
  ) : NavDirections {
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // The point ids are passed exactly as in the homescreen-to-new-job action, under the same
        // key.
        result.putLongArray("selectedPoints", this.selectedPoints)
        return result
      }

    override fun getActionId(): Int =
      R.id.action_sendAllDataToNewTicketFragment

    override fun hashCode(): Int = (Arrays.hashCode(selectedPoints))

    override fun toString(): String =
        "ActionSendAllDataToNewTicketFragment(selectedPoints=${selectedPoints?.contentToString()})"
  }

  companion object {
    /**
     * ActionOnlyNavDirections supplies an empty arguments Bundle.
     */
    fun openSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.open_settings_fragment)

    /**
     * The default null lets callers navigate without choosing points; the Bundle still contains
     * the key, with a null value.
     */
    fun actionHomescreenToNewJobFragment(selectedPoints: LongArray? = null): NavDirections =
        ActionHomescreenToNewJobFragment(selectedPoints)

    /**
     * When no value is given, alreadyAccepted defaults to true.
     */
    fun actionHomescreenToEulaFragment(alreadyAccepted: Boolean = true): NavDirections =
        ActionHomescreenToEulaFragment(alreadyAccepted)

    fun actionHomescreenToSendAllDataFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homescreenToSendAllDataFragment)

    fun actionHomescreenToLocatorDataFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homescreenToLocatorDataFragment)

    /**
     * When no value is given, previewModeOnly defaults to true; callers must pass false explicitly
     * to leave preview mode.
     */
    fun actionNewJobFragmentToReceiveDataFragment(previewModeOnly: Boolean = true): NavDirections =
        ActionNewJobFragmentToReceiveDataFragment(previewModeOnly)

    /**
     * This has the same default as the new-job variant above, true, but uses a different action
     * id.
     */
    fun actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections = ActionJobHistoryFragmentToReceiveDataFragment(previewModeOnly)

    /**
     * This wraps the array without copying it, so changes the caller makes to the array before
     * navigation are reflected in the Bundle.
     */
    fun actionSendAllDataToNewTicketFragment(selectedPoints: LongArray? = null): NavDirections =
        ActionSendAllDataToNewTicketFragment(selectedPoints)
  }
}
