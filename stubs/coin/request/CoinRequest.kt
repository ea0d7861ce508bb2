// Stand-in for the coin-reward SDK's claim request.
package coin.request

class CoinRequest {
    var taskCode: String? = null
    var adid: String? = null
    var tid: String? = null
    var startTime = 0L
    var showTime = 0L
    var duration = 0L
    var rewardType = 0
    var baseAmount = 0L
    var round = 0
    var params: Map<String, Any?>? = null
}
