/*
 * Builds the two-step contract creation. combineLatest of the view model's rates and payment
 * methods feeds showChoices, which fills two lists of selection boxes once both have loaded. The
 * chosen rate and payment method are kept in two fields, and Next opens the matching input
 * fragment on the back stack. A back stack listener hides the choices while an input is shown, and
 * for the gateway type a payment medium check picks between two fragments.
 */
package com.renmedex.app.contracts.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.contracts.R
import com.renmedex.app.contracts.create.input.CreateContractGatewayDetailsFragment
import com.renmedex.app.contracts.create.input.CreateContractPostpaidDetailsFragment
import com.renmedex.app.contracts.create.input.CreateContractSepaDetailsFragment
import com.renmedex.app.contracts.create.input.CreateContractWithExistingContractFragment
import com.renmedex.app.ui.components.view.SelectionBoxView
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.model.data.Resource
import com.renmedex.model.misc.PaymentMethod
import com.renmedex.model.misc.PaymentMethodType
import com.renmedex.model.misc.RateOption
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

/**
 * Creating a contract: the user picks a rate and a payment method, then the input screen of that
 * payment method takes the rest. The input screens finish this activity with RESULT_OK.
 */
class CreateContractActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context) = Intent(context, CreateContractActivity::class.java)
    }

    private val destroyDisposable = CompositeDisposable()

    private lateinit var viewModel: CreateContractViewModel

    /**
     * Both stay null until a box of their list is tapped. They are not reset when the lists are
     * redrawn, and openInput does nothing while either is null.
     */
    private var selectedRate: RateOption? = null
    private var selectedPaymentMethod: PaymentMethod? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_contract)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[CreateContractViewModel::class.java]
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The choices stay hidden while an input screen is on the back stack.
        supportFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
        // Called once by hand so the first state is right, also after a recreation with an input
        // still on the back stack.
        onBackStackChanged()

        findViewById<Button>(R.id.btnCreateContractNext).setOnClickListener { openInput() }

        // combineLatest emits only after both streams have emitted once, then on every new value
        // of either, redrawing both lists each time.
        destroyDisposable += Observables.combineLatest(viewModel.rates, viewModel.paymentMethods)
            .subscribe({ (rates, paymentMethods) -> showChoices(rates, paymentMethods) }, Timber::e)
    }

    private fun onBackStackChanged() {
        val inputShown = supportFragmentManager.backStackEntryCount > 0
        findViewById<View>(R.id.flCreateContractSelection).visibility = if (inputShown) View.GONE else View.VISIBLE
        // The title is restored only on the way back to the choices; while an input shows, this
        // code leaves it alone.
        if (!inputShown) {
            supportActionBar?.title = getString(R.string.contracts_create_title)
        }
    }

    /**
     * Loading until both lists are there; an error of either shows the error text.
     */
    private fun showChoices(rates: Resource<Unit, List<RateOption>>, paymentMethods: Resource<Unit, List<PaymentMethod>>) {
        // An error wins over loading. Rates Success with payment methods Error shows only the
        // error text, while Success with any other non-error state keeps the spinner.
        val failed = rates is Resource.Error || paymentMethods is Resource.Error
        val loaded = rates is Resource.Success && paymentMethods is Resource.Success
        findViewById<View>(R.id.pbCreateContract).visibility = if (failed || loaded) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tvCreateContractError).visibility = if (failed) View.VISIBLE else View.GONE
        findViewById<View>(R.id.svCreateContractSelection).visibility = if (loaded) View.VISIBLE else View.GONE
        // The checks are repeated instead of using loaded, so that smart casts give access to
        // value.
        if (rates is Resource.Success && paymentMethods is Resource.Success) {
            showBoxes(R.id.llCreateContractRates, rates.value, { it.label }, { it.description }) {
                selectedRate = it
            }
            showBoxes(R.id.llCreateContractPaymentMethods, paymentMethods.value, { it.label }, {
                // As an expression over the enum, this when must cover every PaymentMethodType, so
                // a new type needs a text here.
                getString(when (it.type) {
                    PaymentMethodType.SEPA -> R.string.contracts_create_payment_type_sepa
                    PaymentMethodType.POSTPAID -> R.string.contracts_create_payment_type_postpaid
                    PaymentMethodType.GATEWAY -> R.string.contracts_create_payment_type_gateway
                })
            }) {
                selectedPaymentMethod = it
            }
        }
    }

    /**
     * One selection box per item; choosing one unselects the others of its list.
     */
    private fun <T> showBoxes(containerId: Int, items: List<T>, title: (T) -> String, subtitle: (T) -> String,
                              onSelect: (T) -> Unit) {
        val container = findViewById<LinearLayout>(containerId)
        container.removeAllViews()
        items.forEach { item ->
            val box = SelectionBoxView(this)
            box.findViewById<TextView>(R.id.tvSelectionBoxTitle).text = title(item)
            box.findViewById<TextView>(R.id.tvSelectionBoxSubtitle).text = subtitle(item)
            box.setupClickListener {
                // Unselects every box of this container, the tapped one included, before the
                // choice is stored; the other list is untouched.
                for (i in 0 until container.childCount) {
                    (container.getChildAt(i) as SelectionBoxView).unselect()
                }
                onSelect(item)
                // Next is enabled only once both lists have a choice. Choices are never cleared,
                // so it stays enabled after that.
                findViewById<Button>(R.id.btnCreateContractNext).isEnabled =
                    selectedRate != null && selectedPaymentMethod != null
            }
            container.addView(box)
        }
    }

    /**
     * The gateway's input registers a payment medium; when the user has one already, the contract
     * is made with it instead.
     */
    private fun openInput() {
        val rate = selectedRate ?: return
        val paymentMethod = selectedPaymentMethod ?: return
        when (paymentMethod.type) {
            PaymentMethodType.SEPA -> showInput(CreateContractSepaDetailsFragment(),
                CreateContractSepaDetailsFragment.args(rate.id, paymentMethod.id))
            PaymentMethodType.POSTPAID -> showInput(CreateContractPostpaidDetailsFragment(),
                CreateContractPostpaidDetailsFragment.args(rate.id, paymentMethod.id))
            // firstOrError takes only the first value. Next is disabled while the check runs, so a
            // second tap cannot open a second fragment.
            PaymentMethodType.GATEWAY -> destroyDisposable += viewModel.hasPaymentMedium()
                .firstOrError()
                .doOnSubscribe { findViewById<Button>(R.id.btnCreateContractNext).isEnabled = false }
                .doFinally { findViewById<Button>(R.id.btnCreateContractNext).isEnabled = true }
                .subscribe({ hasPaymentMedium ->
                    if (hasPaymentMedium) {
                        showInput(CreateContractWithExistingContractFragment(),
                            CreateContractWithExistingContractFragment.args(rate.id))
                    } else {
                        showInput(CreateContractGatewayDetailsFragment(),
                            CreateContractGatewayDetailsFragment.args(rate.id))
                    }
                }, {
                    // On failure no fragment opens and the choices stay for another try; doFinally
                    // enables Next again.
                    Timber.e(it)
                    showErrorDialog(getString(R.string.network_error_generic),
                        getString(R.string.network_error_loading_failed))
                })
        }
    }

    private fun showInput(fragment: Fragment, args: Bundle) {
        // replace keeps a single input fragment in the container. addToBackStack lets back return
        // to the choices and fires the listener that shows them again.
        fragment.arguments = args
        supportFragmentManager.beginTransaction()
            .replace(R.id.flCreateContractInput, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up acts like back, so it pops an open input screen before leaving the activity.
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        destroyDisposable.clear()
        // Disposing also stops a running payment medium check, so no fragment transaction follows
        // destroy.
        super.onDestroy()
    }
}
