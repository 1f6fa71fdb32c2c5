package com.renmedex.app.settings

import androidx.lifecycle.ViewModel
import com.renmedex.app.base.AppSchedulers
import com.renmedex.networking.queries.graphql.fragment.BaseContact
import com.renmedex.networking.services.ContactsApi
import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Saves changes of the signed-in user's profile on the io scheduler; completes on the main thread.
 */
class ProfileEditViewModel @Inject constructor(
    private val contactsApi: ContactsApi,
    private val schedulers: AppSchedulers
) : ViewModel() {

    /**
     * update runs with ContactsApi as receiver. The returned contact is dropped, and only
     * completion or error reaches the caller.
     */
    fun updateProfile(update: ContactsApi.() -> Observable<BaseContact>): Completable =
        contactsApi.update()
            .ignoreElements()
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.main())
}
