package com.garnoren.locatorcoreproject.core.utils

// Runs f and returns false, so the event is not reported as consumed
public inline fun consume(f: () -> Unit): Boolean {
    // f is inlined, so a bare return inside it leaves the caller and skips the false.
    f()
    return false
}
