/*
 * Describes one log field by its byte width, identifier, name and type label.
 */
package com.garnoren.locatorcoreproject.infrastructure.protocols.ppp

data class Field (val bytes : Int, val id : String, val name : String, val type : String)
