package com.renmedex.app

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen
import com.renmedex.app.di.AppComponent
import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector

class App : Application(), HasAndroidInjector {

    lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        // Time zone data is set up before the component is built, so objects created there can use
        // org.threeten.bp.
        AndroidThreeTen.init(this)
        // Dagger generates the component in the build's step after this tree (pom.xml), so it is looked up by name.
        val factory = Class.forName("com.renmedex.app.di.DaggerAppComponent").getMethod("factory").invoke(null)
        // Must be set here; androidInjector() reads the lateinit component and throws before this.
        component = (factory as AppComponent.Factory).create(this)
    }

    override fun androidInjector(): AndroidInjector<Any> = component.androidInjector()
}
