/*
 * Shows the onboarding dialog: a seven-page pager whose first page is blank and whose other six
 * pair a header, description and screenshot by index, with previous/next buttons, a dots indicator
 * and a buy button. While the view is at least STARTED, two collectors read the activity-scoped
 * billing view model. ownedProducts rewrites the buy button and stores the first product, which
 * onBuyClick later passes to launchBillingFlow. A true purchaseEvents value locks the toolbar
 * menu, overlays the Lottie fragment, waits 4.5 seconds and dismisses. onStart sizes the dialog
 * window once it exists.
 */
package app.onboarding

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.R
import app.billing.BillingViewModel
import app.model.BillingResponse
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OnboardingFragment : DialogFragment() {

    /**
     * Looked up only for non-OK responses in updateBuyButton. Codes missing from this map fall
     * back to the response's own message. The -1 and -2 keys are looked up the same way as the
     * library codes.
     */
    private val responseMessages = mapOf(
        BillingClient.BillingResponseCode.OK to
                R.string.response_ok,
        BillingClient.BillingResponseCode.USER_CANCELED to
                R.string.response_user_canceled,
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE to
                R.string.response_service_unavailable,
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE to
                R.string.response_billing_unavailable,
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE to
                R.string.response_item_unavailable,
        BillingClient.BillingResponseCode.DEVELOPER_ERROR to
                R.string.response_developer_error,
        BillingClient.BillingResponseCode.ERROR to
                R.string.response_error,
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED to
                R.string.response_item_already_owned,
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED to
                R.string.response_item_not_owned,
        BillingClient.BillingResponseCode.NETWORK_ERROR to
                R.string.response_network_error,
        -1 to
                R.string.response_no_products,
        -2 to
                R.string.response_multiple_products
    )

    /**
     * Null until an OK, non-empty ownedProducts response arrives, then holds that response's first
     * product; onBuyClick does nothing while it is null.
     */
    private var productDetails: ProductDetails? = null

    /**
     * One instance per fragment, added to childFragmentManager when a purchase event arrives.
     */
    private val lottieFragment = LottieFragment.newInstance()

    /**
     * Scoped to the host activity, so every fragment of that activity shares the same billing
     * state.
     */
    private val billingViewModel by activityViewModels<BillingViewModel>()

    private lateinit var viewPager: ViewPager2
    /**
     * Filled in onCreateView and read by the adapter at index position - 1, so pages 1 to 6 need
     * at least six entries here and in descriptionTexts.
     */
    private lateinit var headerTexts: Array<String>
    private lateinit var descriptionTexts: Array<String>
    /**
     * Page p shows screenshotIds[p - 1]; the six entries cover pages 1 to 6.
     */
    private val screenshotIds = intArrayOf(
        R.drawable.screenshot_app_overlay,
        R.drawable.screenshot_app_overlay_settings,
        R.drawable.screenshot_app_overlay_error,
        R.drawable.screenshot_app_settings,
        R.drawable.screenshot_app_settings_editor,
        R.drawable.screenshot_app_settings_editor_swipe
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The dialog already exists here because DialogFragment builds it before asking for the
        // view; requestFeature has to run before the dialog's content is set.
        dialog?.window?.run {
            // Transparent window background
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Removes the "Dialog" header text
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        // Create view from layout
        val view = inflater.inflate(R.layout.fragment_onboarding, container, false)
        setHasOptionsMenu(true)

        // Get toolbar
        val toolbar = view.findViewById<MaterialToolbar>(R.id.material_toolbar)
            .apply {
                inflateMenu(R.menu.menu_onboarding)
                // This listener is replaced after a purchase with one that consumes every click,
                // so close cannot dismiss while the animation plays.
                setOnMenuItemClickListener { menuItem -> onMenuItemClick(menuItem) }
            }

        // Get array resources
        this@OnboardingFragment.headerTexts = resources.getStringArray(R.array.onboarding_header_text)
        this@OnboardingFragment.descriptionTexts = resources.getStringArray(R.array.onboarding_description_text)

        // Get buttons
        val buyButton = view.findViewById<Button>(R.id.buy_button)
        val previousButton = view.findViewById<MaterialButton>(R.id.previous_button)
        val nextButton = view.findViewById<MaterialButton>(R.id.next_button)

        // Get view pager
        this@OnboardingFragment.viewPager = view.findViewById<ViewPager2>(R.id.view_pager)
            .apply {
                // Keeps one page on each side of the current page created.
                offscreenPageLimit = 1
                adapter = OnboardingAdapter()
            }
        // Bound after the adapter is assigned, because the indicator reads its page count from the
        // pager.
        view.findViewById<DotsIndicator>(R.id.dots_indicator)
            .setViewPager2(viewPager)
        viewPager.run {
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Positions 0 and 6 are the first and last of the adapter's 7 pages; for
                    // example, selecting 6 leaves previous enabled and disables next.
                    when (position) {
                        0 -> {
                            previousButton.isEnabled = false
                            nextButton.isEnabled = true
                        }
                        6 -> {
                            previousButton.isEnabled = true
                            nextButton.isEnabled = false
                        }
                        else -> {
                            previousButton.isEnabled = true
                            nextButton.isEnabled = true
                        }
                    }
                }
            })
        }

        // Set button click listeners
        buyButton.setOnClickListener { onBuyClick(it) }
        previousButton.setOnClickListener { onPreviousClick(it) }
        nextButton.setOnClickListener { onNextClick(it) }

        // Tied to the view lifecycle, both collectors are cancelled when the view drops below
        // STARTED and restarted when it returns.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Lottie view and dismiss dialog on purchase
                launch {
                    billingViewModel.purchaseEvents.collect { purchase ->
                        if (!purchase) {
                            return@collect
                        }

                        // Swallows toolbar clicks so the close item cannot dismiss the dialog
                        // during the success animation.
                        toolbar.setOnMenuItemClickListener { true }
                        childFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, 0)
                            .add(R.id.container, lottieFragment)
                            .commit()

                        // If the view stops during this wait, repeatOnLifecycle cancels the
                        // coroutine here and dismiss is not reached.
                        delay(4500)

                        // After the wait the fragment may no longer be attached, and dismiss needs
                        // an attached fragment.
                        if (!isAdded) {
                            return@collect
                        }
                        dismiss()
                    }
                }

                // Show Google Play product information and buy button
                launch {
                    // Each emission fully rewrites the button's text and enabled state.
                    billingViewModel.ownedProducts.collect { response ->
                        updateBuyButton(response, buyButton)
                    }
                }
            }
        }

        return view
    }

    /**
     * Picks one of three states. If the code is OK and the list is empty, the button is disabled
     * as all purchased. If the code is OK and the list has items, the button is enabled with the
     * first product's price. For any other code it is disabled with a mapped string, e.g.
     * NETWORK_ERROR gives R.string.response_network_error, or the raw billingResponseMessage for
     * an unmapped code.
     */
    private fun updateBuyButton(response: BillingResponse, buyButton: Button) {
        if (response.billingResponseCode == BillingClient.BillingResponseCode.OK) {
            if (response.productsList.isEmpty()) {
                buyButton.isEnabled = false
                buyButton.text = getString(R.string.response_all_products_purchased)
            } else {
                buyButton.isEnabled = true
                productDetails = response.productsList[0]
                val priceText = productDetails?.oneTimePurchaseOfferDetails?.formattedPrice
                buyButton.text = String.format(Locale.getDefault(), getString(R.string.response_buy_text), priceText)
            }
        } else {
            buyButton.isEnabled = false
            // Returns null for unmapped codes, which sends the next line to the raw message.
            val stringResource = responseMessages.getOrElse(response.billingResponseCode) { null }
            buyButton.text = stringResource?.let { getString(it) } ?: response.billingResponseMessage
        }
    }

    private fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.close_button -> {
                dismiss()
                true
            }
            else -> false
        }
    }

    private fun onBuyClick(view: View) {
        if (productDetails == null) {
            return
        }

        // Only the immediate result of starting the flow is checked; a finished purchase arrives
        // later through purchaseEvents.
        val response = billingViewModel.launchBillingFlow(productDetails!!, requireActivity())
        if (response.billingResponseCode != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(requireActivity(), response.billingResponseMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun onPreviousClick(view: View) {
        // The bounds 0 and 6 match getItemCount of 7.
        if (viewPager.currentItem == 0) {
            return
        }
        viewPager.currentItem = viewPager.currentItem - 1
    }

    private fun onNextClick(view: View) {
        if (viewPager.currentItem == 6) {
            return
        }
        viewPager.currentItem = viewPager.currentItem + 1
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // Converts dp to pixels as dp * densityDpi / 160 with integer division. At densityDpi
            // 480, h = 480 * 700 / 160 = 2100 and w = 1050. On a 1080 x 1920 screen the width
            // stays 1050 and the height becomes MATCH_PARENT.
            val displayMetrics = requireActivity().resources.displayMetrics
            // 350 x 700 dp, or full screen in a dimension that is too small
            val h = displayMetrics.densityDpi * 700 / DisplayMetrics.DENSITY_DEFAULT
            val w = displayMetrics.densityDpi * 350 / DisplayMetrics.DENSITY_DEFAULT
            val layoutParams = attributes
            layoutParams.width = if (w > displayMetrics.widthPixels) WindowManager.LayoutParams.MATCH_PARENT else w
            layoutParams.height = if (h > displayMetrics.heightPixels) WindowManager.LayoutParams.MATCH_PARENT else h
            // Assigning attributes back is what applies the new size to the window.
            attributes = layoutParams
        }
    }

    /**
     * Used by DialogFragment when it creates the dialog in onCreateDialog.
     */
    override fun getTheme(): Int {
        return R.style.AppTheme_Dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Sets the window's enter and exit animation style.
            window?.attributes?.windowAnimations = R.style.AppTheme_Dialog_Onboard_Animation
        }
    }

    /**
     * Position 0 is a blank page. Position p from 1 to 6 reads index p - 1 from all three arrays,
     * e.g. position 3 uses headerTexts[2] and screenshot_app_overlay_error.
     */
    private inner class OnboardingAdapter : FragmentStateAdapter(this@OnboardingFragment) {
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> BlankFragment.newInstance()
                else -> InfoFragment.newInstance(
                    headerTexts[position - 1],
                    descriptionTexts[position - 1],
                    screenshotIds[position - 1]
                )
            }
        }
        /**
         * This count is the source of the 0 and 6 bounds used by the page callback and the
         * previous and next handlers.
         */
        override fun getItemCount(): Int = 7
    }

    companion object {
        /**
         * Takes no arguments; all of the fragment's state is built in onCreateView.
         */
        fun newInstance(): OnboardingFragment = OnboardingFragment()
    }
}
