/*
 * Plain data from the backend, filled by Gson. User keeps its fields private behind getters, and
 * UserManager reads its token at login.
 */
package com.lorsalin.video.entity

data class AppReward(val redAmount: Long, val coinAmount: Long)

/** A task of the backend: its code, the coins it gives and whether it is done for today. */
data class AppTask(val code: String, val coins: Long, val done: Boolean)

class User(private val id: Long, private val name: String?, private val avatar: String?, val token: String?) {
    fun getId() = id

    fun getName() = name

    fun getAvatar() = avatar
}
