/*
 * Hands out the I/O and Android main-thread schedulers from one injectable singleton, so classes
 * can take them as a dependency.
 */
package com.renmedex.app.base

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppSchedulers @Inject constructor() {
    fun io(): Scheduler = Schedulers.io()
    fun main(): Scheduler = AndroidSchedulers.mainThread()
}
