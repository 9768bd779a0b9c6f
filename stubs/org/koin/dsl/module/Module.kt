// Stand-in for Koin 1.0's org.koin.dsl.module name (Koin 1.0 is not served); hands on to Koin 2.0.1.
package org.koin.dsl.module

import org.koin.core.module.Module
import org.koin.dsl.module as koinModule

fun module(moduleDeclaration: Module.() -> Unit): Module = koinModule(moduleDeclaration = moduleDeclaration)
