package com.renmedex.app.contracts.create.input

import com.renmedex.model.misc.DirectPaymentResponse
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the gateway registration whose page is open, so that the gateway screen knows it on its
 * return, also when it was recreated meanwhile.
 */
@Singleton
class CreateContractGatewayRepo @Inject constructor() {
    /**
     * Null while no gateway page is open; set before the page opens, cleared on its return.
     */
    var pendingRegistration: DirectPaymentResponse? = null
}
