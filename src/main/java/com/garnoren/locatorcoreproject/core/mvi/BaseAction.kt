/*
 * Declares a member-less marker interface that action types can implement.
 */
package com.garnoren.locatorcoreproject.core.mvi

interface BaseAction
