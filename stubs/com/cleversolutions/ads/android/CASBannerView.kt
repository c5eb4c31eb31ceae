// Stands in for the CAS SDK's banner view that a BannerListener hears about.
package com.cleversolutions.ads.android

import android.content.Context
import android.widget.FrameLayout

open class CASBannerView(context: Context) : FrameLayout(context)
