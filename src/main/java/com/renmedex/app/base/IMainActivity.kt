package com.renmedex.app.base

/** The screen holding the navigation drawer. */
interface IMainActivity {
    /**
     * MainActivity's version sets menu item visibility before opening.
     */
    fun openDrawer()
}
