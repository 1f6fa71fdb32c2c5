/*
 * Collects SEPA bank details for a new contract and submits them through the activity-scoped
 * CreateContractViewModel. Once the view exists, change watchers on five text fields keep the
 * submit button's enabled state in step with isAllValid, and loadBankAccount starts while a
 * progress bar covers the form. A loaded bank account prefills and locks the IBAN, BIC, holder and
 * bank fields, which leaves the name field as the only input. onSubmit can be reached from the
 * button or from a keyboard send action. It sends the two argument ids plus the field texts and
 * finishes the activity with RESULT_OK on a true result. All subscriptions share
 * destroyDisposable, which is cleared together with the view.
 */
package com.renmedex.app.contracts.create.input

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import at.allaboutapps.a3utilities.A3SoftInput
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renmedex.app.base.BaseFragment
import com.renmedex.app.base.extensions.inputText
import com.renmedex.app.base.misc.InputValidator
import com.renmedex.app.base.misc.NotBlankTextWatcher
import com.renmedex.app.contracts.R
import com.renmedex.app.contracts.create.CreateContractViewModel
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.networking.queries.graphql.SepaContractQuery
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class CreateContractSepaDetailsFragment : BaseFragment() {

    companion object {
        private const val ARG_TARIF_UID = "ARG_TARIF_UID"
        private const val ARG_PAYMENT_UID = "ARG_PAYMENT_UID"

        /**
         * Builds the bundle that onViewCreated reads back; a key left unset there falls back to
         * the default passed to getString.
         */
        fun args(rateUid: String, paymentUid: String): Bundle {
            return Bundle().apply {
                putString(ARG_TARIF_UID, rateUid)
                putString(ARG_PAYMENT_UID, paymentUid)
            }
        }
    }

    /**
     * Holds every subscription this fragment makes, including the ones added later in
     * onBankAccountLoaded and onSubmit. After clear(), a CompositeDisposable still accepts new
     * disposables, so the next view can reuse it.
     */
    private val destroyDisposable = CompositeDisposable()

    private lateinit var viewModel: CreateContractViewModel

    private lateinit var rateUid: String
    private lateinit var paymentUid: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        // Scoped to the hosting activity rather than this fragment, so the instance is shared with
        // anything else that gets this class from the same activity.
        viewModel = ViewModelProviders.of(requireActivity(), factory).get(CreateContractViewModel::class.java)
        return inflater.inflate(R.layout.fragment_create_input_sepa, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.apply {
            supportActionBar?.apply {
                title = getString(R.string.contracts_create_sepa_title)
            }
        }

        // getString with a default never returns null, so both lateinit fields are set before any
        // submit can read them.
        rateUid = requireArguments().getString(ARG_TARIF_UID, "")
        paymentUid = requireArguments().getString(ARG_PAYMENT_UID, "")

        requireView().findViewById<TextInputEditText>(R.id.editCreateSepaName).apply {
            addTextChangedListener(NotBlankTextWatcher {
                onMandatoryTextChange()
            })
        }
        requireView().findViewById<TextInputEditText>(R.id.editCreateSepaAccountHolder).apply {
            addTextChangedListener(NotBlankTextWatcher {
                onMandatoryTextChange()
            })
        }
        requireView().findViewById<TextInputEditText>(R.id.editCreateSepaIban).apply {
            addTextChangedListener(NotBlankTextWatcher {
                onMandatoryTextChange()
                // The IBAN field also shows an inline error while its text fails
                // InputValidator.validateIban. error and isErrorEnabled are set together, so the
                // layout's error area collapses once the text becomes valid.
                val ibanOkay = isValidIban(requireView().findViewById<TextInputEditText>(R.id.editCreateSepaIban).inputText())
                requireView().findViewById<TextInputLayout>(R.id.tilIban).apply {
                    error = if (ibanOkay) {
                        null
                    } else {
                        getString(R.string.contracts_create_sepa_iban_error)
                    }
                    isErrorEnabled = !ibanOkay
                }
            })
        }
        requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBic).apply {
            addTextChangedListener(NotBlankTextWatcher {
                onMandatoryTextChange()
            })
        }
        requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBank).apply {
            addTextChangedListener(NotBlankTextWatcher {
                onMandatoryTextChange()
            })

            // A send action on the bank field submits directly and bypasses the button's enabled
            // state, which is why onSubmit checks validity again.
            destroyDisposable += RxTextView.editorActionEvents(requireView().findViewById(R.id.editCreateSepaBank))
                .subscribe {
                    if (it.actionId() == EditorInfo.IME_ACTION_SEND) {
                        onSubmit()
                    }
                }
        }
        requireView().findViewById<Button>(R.id.btnCreateContractInput).setOnClickListener {
            onSubmit()
        }

        // Both outcomes end the loading state. A failure is treated the same as having no stored
        // account, so the empty form is shown instead of an error dialog.
        destroyDisposable += viewModel.loadBankAccount().subscribe({
            onBankAccountLoaded(it)
        }, {
            onBankAccountLoaded()
        })
    }

    /**
     * The null default lets the error path reuse this method; with null, only the progress bar is
     * swapped for the content.
     */
    private fun onBankAccountLoaded(bankAccount: SepaContractQuery.BankAccount? = null) {
        if (bankAccount != null) {
            requireView().findViewById<TextView>(R.id.tvCreateContractInput)
                .setText(R.string.contracts_create_sepa_message_bank_account_set)
            // Each setText passes through the text watchers added in onViewCreated, so the button
            // state and the IBAN error are recomputed from the loaded values.
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaIban).apply {
                setText(bankAccount.iban())
            }
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBic).apply {
                setText(bankAccount.bic())
            }
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaAccountHolder).apply {
                setText(bankAccount.accountHolder())
            }
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBank).apply {
                setText(bankAccount.bank())
            }
            // The prefilled fields can no longer be edited, so the name field becomes the one the
            // user finishes on and gets the send action plus its own editor-action subscription.
            listOf(
                requireView().findViewById<TextInputEditText>(R.id.editCreateSepaIban),
                requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBic),
                requireView().findViewById<TextInputEditText>(R.id.editCreateSepaAccountHolder),
                requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBank)
            ).forEach {
                it.isEnabled = false
            }
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaName).apply {
                imeOptions = EditorInfo.IME_ACTION_SEND
            }
            destroyDisposable += RxTextView.editorActionEvents(requireView().findViewById(R.id.editCreateSepaName))
                .subscribe {
                    if (it.actionId() == EditorInfo.IME_ACTION_SEND) {
                        onSubmit()
                    }
                }
        }
        requireView().findViewById<ProgressBar>(R.id.loading).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ScrollView>(R.id.content).apply {
            visibility = View.VISIBLE
        }
    }

    private fun onMandatoryTextChange() {
        requireView().findViewById<Button>(R.id.btnCreateContractInput).apply {
            // Every change checks all five fields, not just the edited one, so clearing any field
            // disables the button again.
            isEnabled = isAllValid()
        }
    }

    private fun isAllValid(): Boolean {
        val name = requireView().findViewById<TextInputEditText>(R.id.editCreateSepaName).inputText()
        val accountHolder = requireView().findViewById<TextInputEditText>(R.id.editCreateSepaAccountHolder).inputText()
        val iban = requireView().findViewById<TextInputEditText>(R.id.editCreateSepaIban).inputText()
        val bic = requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBic).inputText()
        val bank = requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBank).inputText()
        // For example, name "a", holder "b", an IBAN that passes validateIban, BIC "c" and bank "
        // " gives false, because a whitespace-only bank counts as blank.
        return !name.isBlank() &&
                !accountHolder.isBlank() &&
                isValidIban(iban) &&
                !bic.isBlank() &&
                !bank.isBlank()
    }

    private fun isValidIban(iban: String): Boolean {
        return InputValidator.validateIban(iban)
    }

    private fun onSubmit() {
        // Guards the keyboard send paths, which are not gated by the disabled button.
        if (!isAllValid()) return

        A3SoftInput.hide(requireActivity())

        // The arguments follow the order name, account holder, bank, IBAN, BIC, which differs from
        // the order of the fields on screen. The stream yields a Boolean, and false is handled
        // like an error.
        destroyDisposable += viewModel.createSepaContract(
            rateUid,
            paymentUid,
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaName).inputText(),
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaAccountHolder).inputText(),
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBank).inputText(),
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaIban).inputText(),
            requireView().findViewById<TextInputEditText>(R.id.editCreateSepaBic).inputText()
        ).doOnSubscribe {
            // Replaces the button with the inline spinner for as long as the request runs, so it
            // cannot be tapped twice.
            onSubmitStarted()
        }.doFinally {
            // doFinally restores the button after success, after failure, and when the
            // subscription is disposed, including the clear in onDestroyView.
            onSubmitEnded()
        }.subscribe({
            if (it) {
                // The result is set before finish, so the activity that started this one for a
                // result receives RESULT_OK.
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            } else {
                onError()
            }
        }, {
            onError()
        })
    }

    private fun onSubmitStarted() {
        requireView().findViewById<Button>(R.id.btnCreateContractInput).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ProgressBar>(R.id.pbCreateContractInput).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Runs on every exit of the request. Because onDestroyView clears the subscriptions before
     * calling super, requireView still finds the view here.
     */
    private fun onSubmitEnded() {
        requireView().findViewById<Button>(R.id.btnCreateContractInput).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ProgressBar>(R.id.pbCreateContractInput).apply {
            visibility = View.GONE
        }
    }

    /**
     * context is null once the fragment is detached, and then no dialog is shown; the same generic
     * message is used for a false result and for a thrown error.
     */
    private fun onError() {
        context?.let {
            it.showErrorDialog(
                getString(R.string.network_error_generic),
                getString(R.string.network_error_posting_failed)
            )
        }
    }

    override fun onDestroyView() {
        // Subscriptions are cleared with the view, so no callback calls requireView() after it;
        // onViewCreated subscribes again for a new view.
        destroyDisposable.clear()
        super.onDestroyView()
    }

}
