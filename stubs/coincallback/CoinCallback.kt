// Stand-in for the coin-reward SDK's callback.
package coincallback

import coinerror.CoinError

interface CoinCallback<T> {
    fun onError(error: CoinError?)
    fun onSuccess(reward: T)
    fun onMessage(message: String?)
}
