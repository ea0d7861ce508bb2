// Stand-in for the coin-reward SDK's error.
package coinerror

class CoinError(val code: Int, val msg: String?)
