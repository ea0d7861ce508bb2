/*
 * Connects the app to the WeChat SDK: it builds the API with the wx_app_id resource and passes
 * login answers to UserManager.
 */
package com.lorsalin.video.common

import com.lorsalin.video.App
import com.lorsalin.video.R
import com.lorsalin.video.ui.viewmodel.UserManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** WeChat for the app. */
object WeChatHelper {

    /** The app's WeChat API, registered with the app id. */
    fun api(): IWXAPI {
        val appId = App.instance.getString(R.string.wx_app_id)
        // A new API object is created and registered on every call.
        return WXAPIFactory.createWXAPI(App.instance, appId, true).apply { registerApp(appId) }
    }

    /** Hands WeChat's answer to a login on. */
    fun handleResp(resp: BaseResp) {
        // Responses of any other type are ignored.
        if (resp is SendAuth.Resp) UserManager.onAuthResp(resp)
    }
}
