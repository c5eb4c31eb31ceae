/*
 * Exception whose message names the configuration key that was not found.
 */
package com.velvovik.mediation

class IdNotFoundException(key: String) : Exception("ID not found with key $key")
