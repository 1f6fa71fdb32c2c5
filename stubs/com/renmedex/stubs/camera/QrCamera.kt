// Stand-in for the device's camera with its QR code reader, which no machine here has. A code held
// in front of the camera is given with show(text); the screen that reads codes() gets its text.
package com.renmedex.stubs.camera

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object QrCamera {

    private val codes = PublishSubject.create<String>()

    /** The text of each code read while subscribed. */
    fun codes(): Observable<String> = codes

    fun show(code: String) = codes.onNext(code)
}
