/*
 * Base fragment; MainActivity calls onShow right after it attaches the sign page.
 */
package com.lorsalin.video.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /** Called by the host each time the page is shown. */
    open fun onShow() {}
}
