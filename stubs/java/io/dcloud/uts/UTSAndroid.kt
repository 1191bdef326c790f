/*
 * Stand-in for the uni-app x runtime (io.dcloud.uts), which the host app that loads this plug-in provides.
 * It holds only what the plug-in's entry uses: the host's application context and activity, which the host
 * side hands over with attach().
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
    private var appContext: Context? = null
    private var uniActivity: Activity? = null

    @JvmStatic
    fun attach(context: Context?, activity: Activity?) {
        appContext = context
        uniActivity = activity
    }

    @JvmStatic
    fun getAppContext(): Context? = appContext

    @JvmStatic
    fun getUniActivity(): Activity? = uniActivity
}
