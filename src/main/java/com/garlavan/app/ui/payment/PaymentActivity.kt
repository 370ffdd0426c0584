/*
 * Lists payment packages, lets the user redeem a gift code and pay for a chosen package. initViews
 * wires the list and listeners, fixes cafebazaarMode from the build flavor and, in that mode,
 * builds the payment helper before loading packages tagged "cafe". Picking a package stores
 * selectedPackage and shows the pay row. The pay button creates an invoice, keeps its id in
 * invoiceId, then either starts an in-app purchase with the invoice's package key or opens a web
 * payment page. onActivityResult forwards results to the helper and later sends invoiceId to the
 * server, and onDestroy releases the helper connection.
 */
package com.garlavan.app.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.BuildConfig
import com.garlavan.app.R
import com.garlavan.app.adapter.PackageListAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.dependency.data.model.PaymentPackageModel

import i.a.a.e_2

import app.media.openUrl

import ir.cafebazaar.poolakey.exception.BazaarNotFoundException
import ir.cafebazaar.poolakey.exception.DisconnectException

import kotlinx.android.synthetic.main.activity_payment.*

class PaymentActivity : BaseActivity(R.layout.activity_payment), View.OnClickListener {

    // Builds a plain intent with no extras, so the screen loads all of its state from the view
    // models.
    companion object Starter {
        fun launch(context: Context) {
            context.startActivity(Intent(context, PaymentActivity::class.java))
        }
    }

    // Assigned only by the adapter's click callback and read by the pay button, so reading it
    // before any package is picked throws UninitializedPropertyAccessException.
    private lateinit var selectedPackage: PaymentPackageModel

    // Both are assigned only in initPaymentHelper, which runs only in cafebazaar mode, so
    // onActivityResult and onDestroy check isInitialized first.
    private lateinit var payment: e_2
    private lateinit var paymentConnect: i.a.a.b

    // Each click overwrites the selection: picking one package and then another leaves only the
    // second in selectedPackage, and the shown price follows it.
    private val packageAdapter= PackageListAdapter {
        selectedPackage= it
        tv_cost.text= StringUtils.getString(R.string.package_price,selectedPackage.price)
        ll_pay.visibility=View.VISIBLE
    }

    private var cafebazaarMode = false
    // Holds the id of the latest invoice from createInvoice and is sent with the purchase data, so
    // a result that arrives before any invoice sends 0.
    private var invoiceId = 0

    // Builds the configuration from the public key string resource, then keeps the object returned
    // by payment.a as paymentConnect so that onDestroy can call a() on it.
    private fun initPaymentHelper() {
        val base64encodedPublicKey =
            getString(R.string.rsa_cafebazar)
        val security = i.a.a.j.b.a(base64encodedPublicKey)

        val paymentConfiguration =
            i.a.a.j.a(security)
        payment = e_2(this, paymentConfiguration)

        paymentConnect = payment.a {
            // connection failure
            c { throwable ->
                when (throwable) {
                    is BazaarNotFoundException -> {
                        // BazaarNotFoundException gets a fixed localized message, and any other
                        // throwable shows its own message, which may be null.
                        ToastUtils.showShort(R.string.bazaar_not_installed)
                    }
                    else -> {
                        ToastUtils.showShort(throwable.message)
                    }
                }
            }
        }
    }

    private fun startPurchase(purchaseKey: String) {
        val purchaseRequest = i.a.a.m.a(purchaseKey, 1000, "")
        payment.d(
            this,
            purchaseRequest
        ) {
            // purchase flow failure
            a { throwable ->
                when (throwable) {
                    is DisconnectException -> {
                        ToastUtils.showShort(R.string.bazaar_not_installed)
                    }
                    else -> {
                        ToastUtils.showShort(throwable.message)
                    }
                }
            }
        }
    }

    private fun setupListeners() {
        // Logs payment_view with an empty bundle each time setupListeners runs.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val params = Bundle()
        firebaseAnalytics.logEvent("payment_view", params)

        // The observer is bound to this activity's lifecycle and shows the spinner beside the gift
        // field while the view model reports loading.
        paymentViewModel.loadingLiveData.observe(this, Observer {
            pb_gift.visibility = if (it) View.VISIBLE else View.GONE
        })
        bt_gift.setOnClickListener {
            paymentViewModel.checkGiftCode(et_gift.text.toString()) { giftState ->
                ToastUtils.showShort(giftState.message)
                // Gift results go through replacePackages, whereas the initial load uses
                // appendPackages.
                packageAdapter.replacePackages(giftState.packageList)
            }
            et_gift.text.toString()
        }
        // All five views share onClick, which dispatches on the clicked view's identity.
        iv_back.setOnClickListener(this)
        iv_hamrahAval.setOnClickListener(this)
        iv_hamrahAvalFree.setOnClickListener(this)
        iv_irancell.setOnClickListener(this)
        iv_rightel.setOnClickListener(this)
        bt_pay.setOnClickListener(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        ScreenUtils.setNonFullScreen(this)

        rv_paymentPackage.layoutManager = LinearLayoutManager(this)
        rv_paymentPackage.adapter = packageAdapter

        setupListeners()

        // Must be set before loadPackages and before any pay click, because both choose "cafe" or
        // null from it.
        cafebazaarMode = BuildConfig.FLAVOR == "cafebazaar"
        if (cafebazaarMode) {
            initPaymentHelper()
            // INVISIBLE hides the gift entry but keeps its layout space.
            tv_titleGift.visibility = View.INVISIBLE
            cl_gift.visibility = View.INVISIBLE
        }

        paymentViewModel.loadPackages(
            if (cafebazaarMode) "cafe" else null
        ) {
            packageAdapter.appendPackages(it)
        }
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // In other flavors payment is never assigned, so results only reach super.
        if (this::payment.isInitialized) {
            payment.c(
                requestCode, resultCode, data
            ) {
                // purchase succeeded
                f { purchaseEntity ->
                    paymentViewModel.sendCafebazaarCallback(
                        invoiceId,
                        purchaseEntity.b(),
                        purchaseEntity.a()
                    ) { callback ->
                        payment.b(
                            purchaseEntity.b()
                        ) {
                            // consume succeeded
                            b {
                                // Runs after the server callback for this purchase returns;
                                // premiumStatus is also set to true locally, in addition to the
                                // refresh request.
                                accountViewModel.refreshPremiumStatus()
                                FirebaseAnalytics.getInstance(this@PaymentActivity).logEvent("plusUser", Bundle())
                                accountViewModel.premiumStatus.value = true
                                ToastUtils.showShort(callback.message)
                            }
                            // consume failed
                            a { throwable ->
                                ToastUtils.showShort(throwable.message)
                            }
                        }
                    }
                }
                // purchase canceled
                d {
                    ToastUtils.showShort(R.string.payment_canceled)
                }
                // purchase failed
                e { throwable ->
                    ToastUtils.showShort(throwable.message)
                }
            }
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View?) {
        when (v) {
            // The four operator icons only show a coming-soon toast.
            iv_hamrahAval, iv_hamrahAvalFree, iv_irancell, iv_rightel -> {
                ToastUtils.showShort(R.string.coming_soon)
            }
            bt_pay -> {
                // The tag matches the one used by loadPackages, and the gift text is sent as
                // typed, even when it is empty.
                paymentViewModel.createInvoice(
                    if (cafebazaarMode) "cafe" else null,
                    selectedPackage,
                    et_gift.text.toString()
                ) { invoice ->
                    invoiceId = invoice.id
                    if (cafebazaarMode) {
                        // A null package_key starts nothing, although invoiceId has already been
                        // updated.
                        invoice.package_key?.let {
                            startPurchase(it)
                        }
                    } else {
                        // Outside cafebazaar mode, the invoice id is appended to a web payment
                        // path and passed to openUrl.
                        openUrl("https://payments.example/service/api/payment/zarinpal/pay/${invoice.id}")
                    }
                }
            }
            iv_back -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Only cafebazaar builds hold a connection, and it is released before super.onDestroy.
        if (this::paymentConnect.isInitialized) {
            paymentConnect.a()
        }
        super.onDestroy()
    }
}
