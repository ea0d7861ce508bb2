/*
 * Sign-day model from the backend, filled by Gson; the adapter reads each task's day, points,
 * signed flag and isAvailable.
 */
package model

/** The sign days: [signed] of [total] days are signed. */
class SignInfo(val tasks: List<SignTask>?, val signed: Int, val total: Int) {

    class SignTask(val day: Int, val point: Long, val signedDays: Int, val signed: Boolean, private val available: Boolean) {
        /** Whether this is the day that is due and not yet signed. */
        fun isAvailable() = available
    }
}
