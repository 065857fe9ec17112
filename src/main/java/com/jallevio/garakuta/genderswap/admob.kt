package com.jallevio.garakuta.genderswap

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

object admob {

    /** Adds a banner as wide as the laid-out container to it and starts loading an ad. */
    fun loadBanner(activity: Activity?, container: ViewGroup?, adUnitId: Int): AdView? {
        if (activity == null || container == null) return null
        val widthDp = (container.width / activity.resources.displayMetrics.density).toInt()
        return AdView(activity).apply {
            this.adUnitId = activity.getString(adUnitId)
            adSize = AdSize(widthDp, 50)
            container.addView(this)
            loadAd(AdRequest.Builder().build())
        }
    }
}
