// Stand-in for the coin-reward SDK's answer to a claim.
package coin

class CoinResponse(val amount: Long)
