/*
 * Shows payment packages in a vertical list, a banner slider and a gift-code field, and starts
 * checkout for a chosen package. setupBinding must run first, because the observable properties,
 * callbacks and row holders all write through binding. Package lists from loading or from a
 * gift-code check go into recyclerObservable, which swaps in a new adapter each time. A purchase
 * click asks the view model for an invoice with the code currently typed in the field, then opens
 * the payment page and finishes the activity in scope.
 */
package com.garlavan.app.ui.paymentNew

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.w
import com.garlavan.app.R
import com.garlavan.app.adapter.BannerSliderAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.databinding.ActivityPaymentNewBinding
import com.garlavan.app.databinding.RowPackageNewBinding
import com.garlavan.app.ui.payment.PaymentViewModel
import com.garlavan.dependency.data.model.PaymentPackageModel
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations

import kotlinx.android.synthetic.main.activity_payment_new.*
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import kotlin.properties.Delegates

import lib.core.util.web.Utils
import lib.image.slider.model.SliderItem

class PaymentActivityNew : BaseActivity<PaymentViewModel>(R.layout.activity_payment_new) {

    lateinit var binding: ActivityPaymentNewBinding

    /**
     * Runs on the main dispatcher. Only the purchase success callback uses it.
     */
    var scope = CoroutineScope(Dispatchers.Main + CoroutineName("PaymentScope"))

    /**
     * Each assignment builds a fresh PackageAdapter instead of updating the old one. The initial
     * empty list does not fire the callback, so the recycler has no adapter until the first
     * assignment.
     */
    var recyclerObservable: List<PaymentPackageModel> by Delegates.observable(mutableListOf()){
        _, _, newValue ->
        binding.plRecycler.adapter=PackageAdapter(newValue)
    }

    /**
     * Every assignment, even one repeating the old text, makes the message visible. Callers set
     * the text colour after assigning, since this observer leaves colour alone.
     */
    var gitMessageObservable: String by Delegates.observable(""){
            _, _, newValue ->
        binding.errorTextGiftCode.text = newValue
        binding.errorTextGiftCode.visibility = View.VISIBLE
    }

    /**
     * setupBinding comes first because it assigns binding, which the rest of the screen relies on.
     */
    override fun onCreated(savedInstanceState: Bundle?) {
        w.d(this)
        setupBinding()

        // From API 24 (N) the flag-taking overload is used; older versions fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            topText.text = Html.fromHtml(getString(R.string.payment_top_text),Html.FROM_HTML_MODE_LEGACY)
        } else {
            topText.text = Html.fromHtml(getString(R.string.payment_top_text))
        }

    }

    /**
     * The success path adds one slide per banner, so an empty banner list leaves the slider with
     * an empty adapter.
     */
    fun loadBanners(){
        viewModel.getBanners(
            { banners ->
                val adapter = BannerSliderAdapter(this@PaymentActivityNew)
                banners.forEach {
                    adapter.addItem(SliderItem(it.bannerSource))
                }
                binding.imageSlider.setSliderAdapter(adapter)
                binding.imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM)
                binding.imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
                binding.imageSlider.setAutoCycleDirection(2)
                binding.imageSlider.setScrollTimeInSec(4)
                binding.imageSlider.l()
            },
            {
                // Falls back to placeholder banners when loading fails
                Log.e("BANNERS",it.toString())
                val adapter = BannerSliderAdapter(this@PaymentActivityNew)
                adapter.addItem(SliderItem("https://app.example/assets/Images/Placeholder/News.jpg", ""))
                adapter.addItem(SliderItem("https://app.example/assets/Images/Placeholder/News.jpg", ""))
                binding.imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM)
                binding.imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
                binding.imageSlider.setAutoCycleDirection(2)
                binding.imageSlider.setScrollTimeInSec(4)
                binding.imageSlider.setSliderAdapter(adapter)
            }
        )
    }

    /**
     * binding is set first because the listeners and loaders below use it. The layout manager is
     * set before loadPackages so the first adapter has one.
     */
    fun setupBinding(){
        binding = DataBindingUtil.setContentView(this@PaymentActivityNew,R.layout.activity_payment_new)
        binding.btnBack.setOnClickListener {
            this@PaymentActivityNew.finish()
        }
        binding.plRecycler.layoutManager=
            LinearLayoutManager(binding.plRecycler.context, RecyclerView.VERTICAL, false)
        binding.btnApplyGiftCode.setOnClickListener {
            applyGiftCode(binding.editTextGiftCode.text.toString())
        }
        // A gift code given through createIntent fills the field that applying and the invoice read.
        intent.getStringExtra("KEY_GIFT_CODE")?.let { binding.editTextGiftCode.setText(it) }
        loadPackages()
        loadBanners()
    }

    /**
     * INVISIBLE keeps the main layout's space while the spinner shows. Only the callback given
     * here hides the spinner again.
     */
    fun loadPackages(){
        binding.circleProgressBar.visibility=View.VISIBLE
        binding.linearLayoutMain.visibility = View.INVISIBLE
        viewModel.getPackages(
            null,
            {
                recyclerObservable=it
                binding.circleProgressBar.visibility=View.GONE
                binding.linearLayoutMain.visibility = View.VISIBLE
            }
        )
    }

    /**
     * The code is sent as typed, even when empty. On success the list is replaced with the code's
     * packages and the message turns green. On failure the current list stays and the error text
     * uses colorPrimary. Both paths restore the spinner and layout.
     */
    fun applyGiftCode(giftCode: String){
        binding.circleProgressBar.visibility=View.VISIBLE
        binding.linearLayoutMain.visibility = View.INVISIBLE
        viewModel.checkGiftCode(
            giftCode,
            {
                gitMessageObservable = it.message
                binding.errorTextGiftCode.setTextColor(resources.getColor(R.color.green_pure))
                recyclerObservable = it.packageList
                binding.circleProgressBar.visibility=View.GONE
                binding.linearLayoutMain.visibility = View.VISIBLE
            },
            {
                gitMessageObservable = it
                binding.errorTextGiftCode.setTextColor(resources.getColor(R.color.colorPrimary))
                binding.circleProgressBar.visibility=View.GONE
                binding.linearLayoutMain.visibility = View.VISIBLE
            },
        )
    }

    /**
     * Holds a fixed list; changes come from replacing the whole adapter through
     * recyclerObservable.
     */
    private inner class PackageAdapter(private val items: List<PaymentPackageModel>) :
        RecyclerView.Adapter<PackageViewHolder>() {


        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
            return holder.bind(items[position])
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PackageViewHolder {
            val binding: RowPackageNewBinding =
                DataBindingUtil.inflate(
                    layoutInflater,
                    R.layout.row_package_new,
                    parent,
                    false
                )
            return PackageViewHolder(binding)
        }

    }


    /**
     * The row view model is created once per holder and rebound for each position, so recycled
     * holders reuse it.
     */
    private inner class PackageViewHolder(
        private val binding: RowPackageNewBinding
    ): RecyclerView.ViewHolder(binding.root){
        init {
            binding.viewModel = PackageItemViewModel()
        }

        /**
         * The click listener is reset on every bind, so it always captures this row's model. The
         * local binding shadows the activity's, hence the qualified reference to reach the
         * gift-code field.
         */
        fun bind(model: PaymentPackageModel){

            binding.viewModel?.bind(model)

            binding.btnPurchase.setOnClickListener {
                viewModel.createInvoice(
                    null,
                    model,
                    this@PaymentActivityNew.binding.editTextGiftCode.text.toString(),
                    {
                        // Each await finishes before the next step, so the URL is opened before
                        // finish runs, all on the main thread.
                        scope.launch {
                            async {
                                Utils.openUrl("https://app.example/service/api/v1/payment/pay/${it.id}?gateway=Saman")
                            }.await()
                            async {
                                finish()
                            }.await()
                        }
                    },
                    { }
                )
            }

            // Forces the row to update now, so a recycled holder does not briefly show the
            // previous model.
            binding.executePendingBindings()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("THISISPAYMENT","activity resumed!")
    }

    companion object{
        /**
         * A null giftCode still puts the extra, but getStringExtra then returns null and the field
         * is left empty.
         */
        fun createIntent(context: Context,giftCode : String?) =
            Intent(context, PaymentActivityNew::class.java).apply {
                putExtra("KEY_GIFT_CODE",giftCode)
            }

        /**
         * Starts the screen with no gift-code extra, the same as createIntent with null.
         */
        fun start(context: Context){
            context.startActivity(
                Intent(context,PaymentActivityNew::class.java)
            )
        }

    }
}
