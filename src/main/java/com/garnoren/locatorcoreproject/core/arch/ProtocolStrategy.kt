/*
 * Declares an empty marker interface with no members to implement.
 */
package com.garnoren.locatorcoreproject.core.arch

interface ProtocolStrategy
