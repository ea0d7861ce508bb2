/*
 * Keeps the logged-in user as LiveData and runs login and logout. Login sends a WeChat auth
 * request and waits on a deferred that onAuthResp completes when WeChatHelper passes on the
 * answer. The returned code is then posted to the backend, and the user and token it sends back
 * are stored. Logout calls the backend, then clears the token and the user.
 */
package com.lorsalin.video.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorsalin.video.base.PrefsManager
import com.lorsalin.video.common.WeChatHelper
import com.lorsalin.video.entity.User
import com.lorsalin.video.net.ApiResponse
import com.lorsalin.video.net.apiService
import com.lorsalin.video.net.awaitResult
import com.lorsalin.video.net.toJsonBody
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object UserManager {

    private val user = MutableLiveData<User?>()
    /**
     * The login waiting for WeChat's answer; a second login replaces it, and only the latest one
     * is completed.
     */
    private var auth: CompletableDeferred<SendAuth.Resp>? = null

    /** Red bag and coins credited in this run. */
    var red = 0L
        private set
    var coins = 0L
        private set

    val isLogin get() = PrefsManager.isLoggedIn()

    fun getUserInfo(): LiveData<User?> = user

    fun setUser(value: User?) {
        user.value = value
    }

    /** Asks WeChat for a login code, then logs in on the backend with it. */
    fun login(scope: CoroutineScope, callback: (ApiResponse<User>) -> Unit) {
        // Stored before the request is sent, so an answer that arrives at once finds it.
        val pending = CompletableDeferred<SendAuth.Resp>().also { auth = it }
        WeChatHelper.api().sendReq(SendAuth.Req().apply {
            this.scope = "snsapi_userinfo"
            state = "login"
        })
        scope.launch {
            val resp = pending.await()
            // A cancelled or refused authorization skips the backend and ends as a failure.
            val response = if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                awaitResult(apiService().login(toJsonBody(mapOf("code" to resp.code))))
            } else null
            if (response?.isSuccess == true) {
                // data is the logged-in User, whose token becomes the session token that the
                // interceptor sends.
                PrefsManager.token = response.data.token
                user.value = response.data
            }
            // With no response the callback gets a new ApiResponse, whose code of -1 means
            // failure.
            callback(response ?: ApiResponse())
        }
    }

    /** WeChat's answer to [login]. */
    fun onAuthResp(resp: SendAuth.Resp) {
        // Cleared after completing, so a repeated answer is ignored.
        auth?.complete(resp)
        auth = null
    }

    /** Logs out; with [keepAccount] false the account is unregistered on the backend first. */
    fun logout(keepAccount: Boolean = true) {
        MainScope().launch {
            awaitResult(if (keepAccount) apiService().logout() else apiService().unregister())
            // Runs whether or not the backend call succeeded, so the local logout always happens.
            PrefsManager.token = null
            user.value = null
        }
    }

    fun addRed(amount: Long) {
        // Totals live only in memory and start at zero in each run.
        red += amount
    }

    fun addCoin(amount: Long) {
        coins += amount
    }
}
