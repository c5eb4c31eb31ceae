package app.ads

import android.location.Location

/**
 * Only location can be set from outside; age and gender default to 0.
 */
class UserInfo {

    /** Identifier of the current user. */
    var userId: String? = null
        private set

    /** User location. */
    var location: Location? = null

    /**
     * The current user's age.
     */
    var age: Int = 0
        private set

    /**
     * The current user's gender.
     */
    var gender: Int = 0
        private set

    var keywords: Set<String>? = null
        private set

    var isCoppaRestricted: Boolean = false
        private set

    companion object
}
