package com.renmedex.app.contracts.create.input

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renmedex.app.base.extensions.optileIntent
import com.renmedex.app.contracts.R
import io.reactivex.Single
import javax.inject.Inject

/**
 * Registers a payment method at the payment gateway for the rate passed in through args() and
 * opens the gateway's page; back from it, the activity is finished with RESULT_OK.
 */
class CreateContractGatewayDetailsFragment : CreateContractReferenceFragment(
    R.string.contracts_create_gateway_title, R.string.contracts_create_gateway_message
) {

    companion object {
        /**
         * Matched in onActivityResult to tell the gateway page's return from other results.
         */
        private const val RC_PAYMENT_GATEWAY = 7341

        fun args(rateUid: String) = Bundle().apply { putString(ARG_TARIF_UID, rateUid) }
    }

    @Inject
    lateinit var repo: CreateContractGatewayRepo

    override fun submit(name: String): Single<Boolean> =
        viewModel.registerPaymentMethod(rateUid, name).firstOrError().map {
            repo.pendingRegistration = it
            true
        }

    override fun onCreated() {
        // Without a pending registration nothing opens.
        val link = repo.pendingRegistration?.link ?: return
        startActivityForResult(requireContext().optileIntent(getString(R.string.contracts_create_gateway_title), link),
            RC_PAYMENT_GATEWAY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The page gives no result of its own: the registration made before opening it counts.
        if (requestCode == RC_PAYMENT_GATEWAY && repo.pendingRegistration != null) {
            // Cleared first, so a later result with this code is not taken for another
            // registration.
            repo.pendingRegistration = null
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }
}
