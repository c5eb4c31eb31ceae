// Stands in for the ad service's bidding unit that an adapter may create for a network.
package com.velvovik.mediation.bidding

abstract class BiddingUnit
