/*
 * Compile-time constants; the about screen shows VERSION_NAME.
 */
package com.lorsalin.video

object BuildConfig {
    /** Whether a new login is asked for an invitation code. */
    const val INVITE = true
    const val VERSION_NAME = "1.0"
}
