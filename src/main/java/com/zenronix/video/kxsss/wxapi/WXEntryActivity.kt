/*
 * Receives WeChat SDK callbacks: each launch or new intent goes to the SDK's handleIntent with
 * this activity as handler, and each non-null response is passed to WeChatHelper before the
 * activity closes.
 */
package com.zenronix.video.kxsss.wxapi

import android.content.Intent
import android.os.Bundle
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.common.WeChatHelper
import com.lorsalin.video.utils.LogUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatHelper.api().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        WeChatHelper.api().handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp?) {
        LogUtils.d("WXEntryActivity onResp "+resp)
        resp?.let {
            WeChatHelper.handleResp(it)
        }
        // Runs even when resp is null, so the activity does not stay open after any response.
        finish()
    }
}
