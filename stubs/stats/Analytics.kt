// Stand-in for the analytics SDK: it keeps each event that was sent.
package stats

object Analytics {
    val events = mutableListOf<String>()

    @JvmStatic
    fun onEvent(name: String) {
        events.add(name)
    }
}
