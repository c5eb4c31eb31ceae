// Stands in for the ad service's record of one paid impression.
package com.velvovik.internal.content

import app.ads.AdInfo
import app.ads.AdType
import com.velvovik.mediation.MediationAdUnit

class ImpressionData(
    private val adType: AdType,
    private val network: String,
    private val identifier: String,
    private val creativeIdentifier: String?,
    private val priceAccuracy: Int,
    val revenue: Double
) : AdInfo {

    constructor(unit: MediationAdUnit) : this(
        unit.getAdType(),
        unit.getNetwork(),
        unit.getIdentifier(),
        unit.getCreativeIdentifier(),
        unit.getPriceAccuracy(),
        unit.cpm / 1000.0
    )

    override val cpm: Double
        get() = revenue * 1000.0

    override fun getIdentifier(): String = identifier

    override fun getNetwork(): String = network

    override fun getCreativeIdentifier(): String? = creativeIdentifier

    override fun getPriceAccuracy(): Int = priceAccuracy

    override fun getAdType(): AdType = adType
}
