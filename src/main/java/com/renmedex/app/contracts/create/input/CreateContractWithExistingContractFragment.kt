package com.renmedex.app.contracts.create.input

import android.os.Bundle
import com.renmedex.app.contracts.R
import io.reactivex.Single

/**
 * Creates a contract for the rate passed in through args(), paid by the payment medium the user
 * already has; the server answers the new card.
 */
class CreateContractWithExistingContractFragment : CreateContractReferenceFragment(
    R.string.contracts_create_existing_title, R.string.contracts_create_existing_message
) {

    companion object {
        fun args(rateUid: String) = Bundle().apply { putString(ARG_TARIF_UID, rateUid) }
    }

    /**
     * Only the first emission counts, and it always means success. A stream that completes empty
     * or fails reaches the error handler through firstOrError.
     */
    override fun submit(name: String): Single<Boolean> =
        viewModel.createExistingPaymentContract(rateUid, name).firstOrError().map { true }
}
