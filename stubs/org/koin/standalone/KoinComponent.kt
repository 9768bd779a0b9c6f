// Stand-in for Koin 1.0's org.koin.standalone names (Koin 1.0 is not served); hands on to Koin 2.0.1.
package org.koin.standalone

/**
 * Koin 1.0's component interface; the Koin 2.0.1 interface gives getKoin().
 */
interface KoinComponent : org.koin.core.KoinComponent

/**
 * Lazily resolves T from the running Koin container on first access.
 */
inline fun <reified T : Any> KoinComponent.inject(): Lazy<T> = lazy { getKoin().get<T>() }
