// Stands in for the ad exchange adapter's error thrown while requesting an ad.
package com.velvovik.adapters.exchange.api.exceptions

class AdException(message: String) : Exception(message)
