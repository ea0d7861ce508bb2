/*
 * Lists the sign days of SignInfo, one row per SignTask, with the day, the points and a status of
 * signed, sign now or not signed. setData replaces the whole list and redraws every row. A click
 * on any row, whatever its status, goes to the host's onClick.
 */
package com.lorsalin.video.ui.adapter

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorsalin.video.R
import com.lorsalin.video.base.BaseViewHolderWithBinding
import com.lorsalin.video.databinding.ItemSignBinding
import model.SignInfo

class SignAdapter(
    private val activity: FragmentActivity,
    private val onClick: (SignInfo.SignTask) -> Unit
) : RecyclerView.Adapter<SignAdapter.Holder>() {

    private var data: List<SignInfo.SignTask> = emptyList()

    fun setData(list: List<SignInfo.SignTask>?) {
        // A null list shows no rows.
        data = list.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSignBinding.inflate(activity.layoutInflater, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(data[position])

    inner class Holder(binding: ItemSignBinding) : BaseViewHolderWithBinding<ItemSignBinding, SignInfo.SignTask>(binding) {
        override fun bind(item: SignInfo.SignTask) {
            binding.day.text = activity.getString(R.string.sign_day, item.day)
            // 50 points show as +50.
            binding.point.text = "+${item.point}"
            binding.status.setText(
                when {
                    item.signed -> R.string.signed
                    item.isAvailable() -> R.string.sign_now
                    else -> R.string.not_signed
                }
            )
            binding.status.isSelected = item.signed
            // Only the available day's status is enabled; the row itself stays clickable either
            // way.
            binding.status.isEnabled = item.isAvailable()
            itemView.setOnClickListener { onClick(item) }
        }
    }
}
