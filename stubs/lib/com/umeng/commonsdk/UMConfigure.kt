// Stand-in for Umeng's common SDK (not served by any registry): an analytics service is not
// rebuilt here. It only records the pre-initialisation that AppController makes.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    var appKey: String? = null
    var channel: String? = null

    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
        this.appKey = appKey
        this.channel = channel
    }
}
