package com.velvovik.mediation

/**
 * The user's privacy choices that an adapter passes on to its network.
 */
interface PrivacySettings
