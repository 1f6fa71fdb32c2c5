package com.renmedex.app.contracts.create.input

import android.os.Bundle
import com.renmedex.app.contracts.R
import io.reactivex.Single

/**
 * Creates a contract paid on invoice with the rate and payment uids passed in through args().
 */
class CreateContractPostpaidDetailsFragment : CreateContractReferenceFragment(
    R.string.contracts_create_postpaid_title, R.string.contracts_create_postpaid_message
) {

    companion object {
        /**
         * Both uids are read back by submit under these keys.
         */
        fun args(rateUid: String, paymentUid: String) = Bundle().apply {
            putString(ARG_TARIF_UID, rateUid)
            putString(ARG_PAYMENT_UID, paymentUid)
        }
    }

    /**
     * The payment uid comes from args(); the contract name is the user's input.
     */
    override fun submit(name: String): Single<Boolean> =
        viewModel.createPostPaidContract(rateUid, requireArguments().getString(ARG_PAYMENT_UID, ""), name)
}
