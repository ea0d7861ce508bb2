/*
 * Shows the daily sign-in list and lets the user sign a day by watching a rewarded video. Each
 * emission of TaskManager's sign data fills the adapter, day count and progress text, or swaps in
 * an EmptyAdapter that retries. Signing an available task plays the ad, posts the day, and on
 * success refreshes TaskManager so the observer redraws. On first display a highlight overlay is
 * added to the window and kept in mGuide, so any later click removes it.
 */
package com.lorsalin.video.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorsalin.video.R
import com.lorsalin.video.base.BaseFragment
import com.lorsalin.video.base.BaseViewHolderWithBinding
import com.lorsalin.video.base.EmptyAdapter
import com.lorsalin.video.base.PrefsManager
import com.lorsalin.video.common.ActivityAdHelper
import com.lorsalin.video.common.AdRewardTracker
import com.lorsalin.video.common.ViewUtils
import com.lorsalin.video.databinding.FragmentSignBinding
import com.lorsalin.video.dialog.GetCoinRewardDialog
import com.lorsalin.video.dialog.SignRuleDialog
import com.lorsalin.video.net.apiService
import com.lorsalin.video.net.awaitResult
import com.lorsalin.video.net.toJsonBody
import com.lorsalin.video.ui.adapter.SignAdapter
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.ui.viewmodel.UserManager
import com.lorsalin.video.view.HighlightView
import model.SignInfo
import kotlinx.coroutines.launch
import stats.Analytics

class SignFragment : BaseFragment() {
    private val mBinding: FragmentSignBinding by lazy {
        FragmentSignBinding::class.java.getMethod(
            "inflate",
            LayoutInflater::class.java
        ).invoke(null, layoutInflater) as FragmentSignBinding
    }

    /**
     * Each item click first removes any guide overlay still on screen, then runs the same sign
     * flow that the overlay uses.
     */
    private val mAdapter: SignAdapter by lazy {
        SignAdapter(requireActivity()) { sign ->
            mGuide?.apply { ViewUtils.removeView(this) }
            onSignTaskClicked(sign)
        }
    }

    /**
     * Unavailable tasks only show a tip. For available ones, the sign request is sent only after
     * onRewardGranted fires with isRewarded set.
     */
    private fun onSignTaskClicked(sign: SignInfo.SignTask) {
        if (sign.isAvailable()) {
            ActivityAdHelper.showRewardVideo(requireActivity(), object : AdRewardTracker() {
                override fun onAdError(type: String?) {
                    super.onAdError(type)
                    ViewUtils.toast(R.string.video_load_failed_review)
                }

                override fun onRewardGranted(tid: String) {
                    super.onRewardGranted(tid)
                    if (!isRewarded) {
                        ViewUtils.toast(R.string.req_failed_review)
                        return
                    }
                    // Runs in the fragment's lifecycleScope, so the request is cancelled if the
                    // fragment is destroyed; the body is a JSON object holding only this task's
                    // day.
                    lifecycleScope.launch {
                        val result =
                            awaitResult(
                                apiService().sign(
                                    toJsonBody(
                                        mapOf(
                                            "day" to sign.day
                                        )
                                    )
                                )
                            )
                        // A null result and an unsuccessful one are treated alike. On success, the
                        // refresh makes the observer redraw the list, and the dialog shows the
                        // task's point value and only dismisses itself.
                        if (result?.isSuccess == true) {
                            TaskManager.refresh()
                            GetCoinRewardDialog(requireActivity(), sign.point) { it.dismiss() }.show()
                        } else {
                            ViewUtils.toast(R.string.req_failed_review)
                        }
                    }
                }
            })
        } else {
            ViewUtils.toast(R.string.sign_tips)
        }
    }

    /**
     * The overlay currently attached to the decor view, or null; it is kept so that item clicks,
     * guide clicks and a rerun of the guide can remove it first.
     */
    private var mGuide: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = mBinding.root

    /**
     * Reloads sign data each time the fragment is shown; the result reaches the screen through the
     * observer set up in onViewCreated.
     */
    override fun onShow() {
        super.onShow()
        TaskManager.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.onEvent(if (UserManager.isLogin) "sign_page_show_l" else "sign_page_show_u")

        mBinding.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        mBinding.recyclerView.adapter = mAdapter

        mBinding.rule.setOnClickListener {
            Analytics.onEvent("sign_rule_click")
            SignRuleDialog(requireActivity()).show()
        }

        // Observed with viewLifecycleOwner, so the callback stops when the view is destroyed. The
        // day counter comes from the last task's signedDays: a list ending with signedDays 3 shows
        // 3, and no tasks show 0.
        TaskManager.getSign().observe(viewLifecycleOwner) { info ->
            if (info != null) {
                mAdapter.setData(info.tasks)
                val lastTask = info.tasks?.lastOrNull()
                mBinding.signDay.text = (lastTask?.signedDays ?: 0).toString()

                mBinding.signProgress.text = getString(R.string.sign_progress, info.signed, info.total)
                // An earlier null emission may have installed the EmptyAdapter, so the real
                // adapter is restored once data arrives.
                if (mBinding.recyclerView.adapter != mAdapter) {
                    mBinding.recyclerView.adapter = mAdapter
                }

                if (!PrefsManager.getFlag("action_sign_guide_show")) {
                    // One-time guide overlay that highlights the first sign item
                    mBinding.recyclerView.postDelayed({
                        val viewHolder = mBinding.recyclerView.findViewHolderForAdapterPosition(0)
                        // The guide is built only when the last task is absent or can still be
                        // signed.
                        if (lastTask == null || lastTask.isAvailable()) {
                            val holder = viewHolder as? BaseViewHolderWithBinding<*, *> ?: return@postDelayed
                            val location = intArrayOf(0, 0)
                            holder.itemView.getLocationInWindow(location)

                            mGuide?.apply { ViewUtils.removeView(this) }

                            val guide = FrameLayout(requireActivity())
                            val highlight = HighlightView(requireActivity())
                            highlight.setTarget(holder.itemView, 10f, null)
                            guide.addView(
                                highlight,
                                FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            )

                            val hand = ImageView(requireActivity())
                            ViewUtils.setRoundStyle(hand)
                            hand.setImageResource(R.drawable.sign_icon_tx)
                            val buttonLayoutParams =
                                FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    gravity = Gravity.END or Gravity.TOP
                                    // For example, an item top of 300 px and a dp(40f) result of
                                    // 120 give a top margin of 420, placing the hand below the
                                    // highlighted item's top edge.
                                    topMargin = location[1] + ViewUtils.dp(40f).toInt()
                                    marginEnd = ViewUtils.dp(40f).toInt()
                                }
                            guide.addView(hand, buttonLayoutParams)

                            // Tapping anywhere on the overlay dismisses it and starts the sign
                            // flow for the last task when one exists.
                            guide.setOnClickListener {
                                mGuide?.apply { ViewUtils.removeView(this) }
                                lastTask?.let { onSignTaskClicked(lastTask) }
                            }

                            mGuide = guide
                            val rootLayout = requireActivity().window.decorView as FrameLayout
                            rootLayout.addView(
                                mGuide,
                                ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    ConstraintLayout.LayoutParams.MATCH_PARENT
                                )
                            )
                        }
                    }, 200)

                    // The flag is set as soon as the delayed block is scheduled, so later
                    // emissions never schedule the guide again.
                    PrefsManager.setFlag("action_sign_guide_show")
                }
            } else {
                // With no data the progress reads 0 of 6. The EmptyAdapter's callback clears the
                // adapter and asks TaskManager to reload, and the next non-null emission restores
                // mAdapter.
                mBinding.signProgress.text = getString(R.string.sign_progress, 0, 6)
                mBinding.recyclerView.adapter = EmptyAdapter {
                    mBinding.recyclerView.adapter = null
                    TaskManager.refresh()
                }
            }
        }
    }
}
