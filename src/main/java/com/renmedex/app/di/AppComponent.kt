package com.renmedex.app.di

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.DispatchingAndroidInjector
import javax.inject.Singleton

/**
 * The app's object graph. Dagger's processor runs over it after the tree is compiled (see
 * pom.xml), so the tree's own factories and members injectors are the ones it uses.
 */
@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class, ViewModelModule::class, ScreenModule::class])
interface AppComponent {

    /**
     * The injector that hands each screen listed in ScreenModule its fields.
     */
    fun androidInjector(): DispatchingAndroidInjector<Any>

    @Component.Factory
    interface Factory {
        // This Context is the one every provider taking a Context receives.
        fun create(@BindsInstance context: Context): AppComponent
    }
}
