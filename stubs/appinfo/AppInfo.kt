// Stand-in for the ad SDK's app info: the id of the app the ads are served to.
package appinfo

import android.content.Context

object AppInfo {
    @JvmStatic
    fun getId(context: Context): String = context.packageName
}
