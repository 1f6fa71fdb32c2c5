// Stand-in for Lock's LockException (see ../Lock.kt): the error a Lock callback is handed.
package com.auth0.android.lock.utils

class LockException(message: String) : Exception(message)
