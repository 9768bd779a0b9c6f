/*
 * Contract for turning raw protocol bytes into text and building byte responses.
 */
package com.garnoren.locatorcoreproject.infrastructure.protocols

interface ParsingStrategy {
    fun parseLine (data: ByteArray) : String?
    fun generateResponse (data: String?) : ByteArray
}
