/*
 * Three display strings for one parameter: description, title and color.
 */
package com.garnoren.locatorcoreproject.domain.models

data class Parameter(
        val description: String,
        val title: String,
        val color: String
)
