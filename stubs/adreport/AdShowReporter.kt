// Stand-in for the ad SDK's show reporter: it keeps each reported show instead of sending it.
package adreport

class AdShowReporter private constructor() {
    val reports = mutableListOf<List<String?>>()

    fun report(appId: String, source: String?, id: String?, extra: String?) {
        reports.add(listOf(appId, source, id, extra))
    }

    companion object {
        private val instance = AdShowReporter()

        @JvmStatic
        fun getInstance() = instance
    }
}
