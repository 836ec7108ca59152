/*
 * Stand-in for Firebase Authentication (firebase-auth is not served here). A sign-in service is not
 * rebuilt: the app runs with one anonymous user per install, whose uid is kept on the device until
 * signOut.
 */
package com.google.firebase.auth

import java.util.UUID

class FirebaseUser internal constructor(val uid: String)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = FirebaseUser(UUID.randomUUID().toString())
        private set

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance(): FirebaseAuth = instance
    }
}
