/*
 * Shows a form with one name field and a submit button for creating a contract, hands the typed
 * name to the subclass's [submit], and by default closes the activity with RESULT_OK once that
 * succeeds. The view model comes from the activity, so every fragment of the contract flow shares
 * one CreateContractViewModel. The rate uid is read in onViewCreated, before the button or the IME
 * action can trigger a submit. Both subscriptions go into one CompositeDisposable that is emptied
 * when the view goes.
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import at.allaboutapps.a3utilities.A3SoftInput
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renmedex.app.base.BaseFragment
import com.renmedex.app.base.extensions.inputText
import com.renmedex.app.base.misc.NotBlankTextWatcher
import com.renmedex.app.contracts.R
import com.renmedex.app.contracts.create.CreateContractViewModel
import com.renmedex.app.ui.extensions.showErrorDialog
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

/**
 * An input screen asking only for the contract's name (the rate comes in the arguments under
 * [ARG_TARIF_UID]); [submit] makes the contract, as the SEPA screen does with its form.
 */
abstract class CreateContractReferenceFragment(private val titleRes: Int, private val messageRes: Int) : BaseFragment() {

    companion object {
        const val ARG_TARIF_UID = "ARG_TARIF_UID"
        const val ARG_PAYMENT_UID = "ARG_PAYMENT_UID"
    }

    /**
     * Holds the IME listener and any pending submit, both tied to the current view.
     */
    protected val destroyDisposable = CompositeDisposable()

    protected lateinit var viewModel: CreateContractViewModel

    protected lateinit var rateUid: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to the activity, not to this fragment, so the model outlives this fragment and is
        // the same instance the activity's other fragments get.
        viewModel = ViewModelProviders.of(requireActivity(), factory).get(CreateContractViewModel::class.java)
        return inflater.inflate(R.layout.fragment_create_input_reference, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(titleRes)
        // Set here so subclasses can use it inside submit, which can only run after the view
        // exists.
        rateUid = requireArguments().getString(ARG_TARIF_UID, "")

        view.findViewById<TextView>(R.id.tvCreateContractInput).setText(messageRes)
        val name = view.findViewById<TextInputEditText>(R.id.editCreateContractName)
        // The watcher's flag only enables the button. The IME send action does not go through the
        // button, so onSubmit checks for a blank name itself.
        name.addTextChangedListener(NotBlankTextWatcher {
            view.findViewById<Button>(R.id.btnCreateContractInput).isEnabled = it
        })
        destroyDisposable += RxTextView.editorActionEvents(name).subscribe {
            if (it.actionId() == EditorInfo.IME_ACTION_SEND) onSubmit()
        }
        view.findViewById<Button>(R.id.btnCreateContractInput).setOnClickListener { onSubmit() }
    }

    /** Makes the contract named [name]; false or an error keeps the form and shows the error dialog. */
    protected abstract fun submit(name: String): Single<Boolean>

    protected open fun onCreated() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    private fun onSubmit() {
        val name = requireView().findViewById<TextInputEditText>(R.id.editCreateContractName).inputText()
        if (name.isBlank()) return

        A3SoftInput.hide(requireActivity())

        // doOnSubscribe swaps the button for the spinner before the request starts, and doFinally
        // swaps it back on success, failure or disposal. A false result and an error both end in
        // the same dialog, with the typed name left in place for another try.
        destroyDisposable += submit(name)
            .doOnSubscribe { showProgress(true) }
            .doFinally { showProgress(false) }
            .subscribe({ if (it) onCreated() else onError() }, { onError() })
    }

    private fun showProgress(running: Boolean) {
        requireView().findViewById<Button>(R.id.btnCreateContractInput).visibility = if (running) View.GONE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pbCreateContractInput).visibility = if (running) View.VISIBLE else View.GONE
    }

    private fun onError() {
        context?.showErrorDialog(getString(R.string.network_error_generic), getString(R.string.network_error_posting_failed))
    }

    override fun onDestroyView() {
        // clear() rather than dispose() leaves the container usable if the fragment builds a new
        // view later. It also cancels a submit that is still running.
        destroyDisposable.clear()
        super.onDestroyView()
    }
}
