/*
 * Sealed set of outcomes for accepting or declining the license agreement.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.eula

sealed class EulaChange {

    object EulaDeclined : EulaChange()
    object EulaAccepted : EulaChange()

}
