/*
 * Packs Ints into a ByteArray keeping each low byte: 255 becomes -1.
 */
package com.garnoren.locatorcoreproject.core.mvi

fun byteArrayOfInts(vararg ints: Int) = ByteArray(ints.size) { pos -> ints[pos].toByte() }
