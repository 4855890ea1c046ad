/*
 * Wraps the Play Billing client in a single shared repository that connects once, loads product
 * details and owned purchases, runs the purchase flow, and keeps a "pro" flag in default shared
 * preferences. Connection setup in init triggers three queries whose callbacks publish into
 * oneTimeState and subscriptionState, which callers read through the StateFlow getters. Purchase
 * results arrive through purchasesListener, which writes the pro flag and starts acknowledgement
 * with backoff retries on an IO coroutine. proStatusFlow turns changes to that preference key into
 * a Flow, so any writer of the key, restore or purchase, reaches observers.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.preference.PreferenceManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import app.model.BillingResponse
import model.SubscriptionPeriod

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow

import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Builds the billing client and starts connecting as soon as it is constructed, so each instance
 * opens its own connection; getInstance keeps that to one per process.
 */
class BillingRepository(mContext: Context) {

    companion object {
        private const val TAG = "BillingRepository"
        /**
         * Preference key that both the purchase callbacks write and proStatusFlow reads; the key
         * string must match anything else in the app that toggles this same switch.
         */
        private const val PRO_STATUS_KEY = "enablepro_switch"

        /**
         * Volatile so a thread that sees a non-null INSTANCE outside the lock also sees a fully
         * constructed repository.
         */
        @Volatile
        private var INSTANCE: BillingRepository? = null

        /**
         * Double-checked locking: the unsynchronized check avoids locking after the first call,
         * and the second check inside the lock stops two racing callers from each building a
         * client. The application context is stored, so no Activity is held for the process
         * lifetime.
         */
        fun getInstance(context: Context): BillingRepository {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) INSTANCE = BillingRepository(context.applicationContext)
                }
            }
            return INSTANCE!!
        }

        /**
         * Receives the acknowledgement outcome; the retry settings are passed in from
         * acknowledgeWithRetry so a retry uses the same schedule as the first attempt.
         */
        private fun onAcknowledged(
            repository: BillingRepository,
            maxRetries: Int,
            initialDelay: Long,
            factor: Int,
            purchaseToken: String,
            acknowledgePurchaseResult: BillingResult
        ) {

            // Response codes not named in any branch fall through with nothing done.
            when (acknowledgePurchaseResult.responseCode) {

                BillingClient.BillingResponseCode.OK -> {
                    Log.i(TAG, "Acknowledgement was successful")
                }
                // Queries subscription purchases and hands them to onItemNotOwnedPurchasesQueried,
                // which sends a fresh acknowledgement for each returned token.
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                    Log.d(TAG, "Acknowledgement failed with ITEM_NOT_OWNED")
                    repository.billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS).build()
                    ) { billingResult, purchaseList -> onItemNotOwnedPurchasesQueried(repository, billingResult, purchaseList) }
                }
                in listOf(
                    BillingClient.BillingResponseCode.ERROR,
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                ) -> {
                    Log.d(
                        TAG,
                        "Acknowledgement failed, but can be retried -- Response Code: ${acknowledgePurchaseResult.responseCode} -- Debug Message: ${acknowledgePurchaseResult.debugMessage}"
                    )
                    // runBlocking holds the calling thread while the delays run; with the values
                    // from acknowledgeWithRetry that is 2000 ms plus 4000 ms before the last
                    // attempt.
                    runBlocking {
                        repository.retryWithBackoff(
                            max = maxRetries,
                            initialDelay = initialDelay,
                            factor = factor
                        ) {
                            // Called without a listener, so results of these retried
                            // acknowledgements are not routed back into this method.
                            repository.acknowledgePurchase(purchaseToken)
                        }
                    }

                }
                in listOf(
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                ) -> {
                    Log.e(
                        TAG,
                        "Acknowledgement failed and cannot be retried -- Response Code: ${acknowledgePurchaseResult.responseCode} -- Debug Message: ${acknowledgePurchaseResult.debugMessage}"
                    )
                    // Thrown from inside the acknowledgement callback for codes that repeating the
                    // call cannot change.
                    throw Exception("Failed to acknowledge the purchase!")

                }
            }

        }

        /**
         * Stores the lifetime product query result; the first BillingResponse field takes the
         * client connection state, not a response code, matching the other builders in this class.
         */
        private fun onLifetimeProductsQueried(
            repository: BillingRepository,
            oneTimeBillingResult: BillingResult,
            productDetailsList: List<ProductDetails>
        ) {
            val responseCode = repository.billingClient.connectionState
            val billingResponseCode: Int = oneTimeBillingResult.responseCode
            val debugMessage = oneTimeBillingResult.debugMessage
            repository.oneTimeState.value = BillingResponse(
                responseCode, billingResponseCode,
                debugMessage, productDetailsList
            )
        }

        /**
         * Recomputes the pro flag from the purchases returned by queryPurchases and overwrites the
         * stored value, so it can also turn pro off.
         */
        private fun onPurchasesRestored(
            repository: BillingRepository,
            queryBillingResult: BillingResult,
            purchaseSets: List<Purchase>
        ) {

            // On a failed query the stored flag is left as it was rather than cleared.
            if (queryBillingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.d(
                    TAG,
                    "Failed to restore existing IAPs: ${queryBillingResult.responseCode} - ${queryBillingResult.debugMessage}"
                )
                return
            }

            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(repository.context)
            var pro = false
            // pro ends true if at least one product ID in any purchase maps to a
            // SubscriptionPeriod other than NONE; an empty purchase list gives false.
            for (purchase in purchaseSets) {
                for (sku in purchase.products) {
                    val period = SubscriptionPeriod.fromProductId(sku)
                    if (pro || period != SubscriptionPeriod.NONE) {
                        pro = true
                    }
                }
            }

            // commit writes synchronously, and the change fires the listener in proStatusFlow, so
            // observers get the new value.
            sharedPreferences.edit().putBoolean(PRO_STATUS_KEY, pro).commit()
        }

        /**
         * Handles results of the purchase flow started by launchPurchaseFlow; purchases is null on
         * some results, which is why OK alone is not enough for the first branch.
         */
        private fun onPurchasesUpdated(
            repository: BillingRepository,
            billingResult: BillingResult,
            purchases: List<Purchase>?
        ) {
            when {
                billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                    for (purchase in purchases) {
                        Log.d(
                            TAG,
                            "PurchaseFlow finished with Order ${purchase.orderId}"
                        )
                        when (purchase.purchaseState) {
                            // The flag is set to true before acknowledgement is attempted, so it
                            // does not depend on acknowledgement succeeding.
                            Purchase.PurchaseState.PURCHASED -> {
                                val sharedPreferences =
                                    PreferenceManager.getDefaultSharedPreferences(repository.context)
                                val editor = sharedPreferences.edit()
                                editor.putBoolean(PRO_STATUS_KEY, true)
                                editor.commit()
                                Log.d(
                                    TAG,
                                    "Purchase was successful"
                                )

                                if (!purchase.isAcknowledged) {
                                    // Acknowledge the purchase if it hasn't already been acknowledged.
                                    GlobalScope.launch(Dispatchers.IO) {
                                        // Runs on an IO coroutine so the backoff delays in
                                        // acknowledgeWithRetry never block the listener thread.
                                        repository.acknowledgeWithRetry(purchase.purchaseToken)
                                    }
                                }
                            }
                            // Pending purchases leave the flag unchanged; they show up again later
                            // through purchasesListener or queryPurchases.
                            Purchase.PurchaseState.PENDING -> {
                                Log.d(
                                    TAG,
                                    "Purchase is pending..."
                                )
                            }
                            else -> {
                                Log.d(
                                    TAG,
                                    "Purchase is unknown"
                                )
                            }
                        }
                    }
                }
                billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                    Log.d(TAG, "PurchaseFlow cancelled")
                }
                else -> {
                    Log.d(TAG, "PurchaseFlow failed")
                }
            }
        }

        /**
         * Only acts on an OK query; every returned purchase is acknowledged again, whatever its
         * current acknowledged state.
         */
        private fun onItemNotOwnedPurchasesQueried(
            repository: BillingRepository,
            billingResult: BillingResult,
            purchaseList: List<Purchase>
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchaseList) {
                    val purchaseToken = purchase.purchaseToken
                    repository.acknowledgePurchase(purchaseToken)
                }
            }
        }

        /**
         * Same as onLifetimeProductsQueried but publishes into subscriptionState.
         */
        private fun onSubscriptionProductsQueried(
            repository: BillingRepository,
            subscriptionBillingResult: BillingResult,
            productDetailsList: List<ProductDetails>
        ) {
            val responseCode = repository.billingClient.connectionState
            val billingResponseCode: Int = subscriptionBillingResult.responseCode
            val debugMessage = subscriptionBillingResult.debugMessage
            repository.subscriptionState.value = BillingResponse(
                responseCode, billingResponseCode,
                debugMessage, productDetailsList
            )

        }
    }


    private val context = mContext

    /**
     * Cold flow: each collector gets its own listener, which is removed when collection ends.
     */
    val proStatusFlow = callbackFlow<Boolean> {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val listener =
            SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
                when (key) {
                    PRO_STATUS_KEY -> {
                        Log.d(TAG, "onProStatusChange: ${prefs.getBoolean(PRO_STATUS_KEY, false)}")
                        // trySend is used because the listener is a plain callback and cannot
                        // suspend; the key check skips changes to other preferences.
                        trySend(prefs.getBoolean(PRO_STATUS_KEY, false))
                    }
                }
            }

        // Sends the current value first so a collector always starts with the stored state, not
        // only with later changes.
        this.send(sharedPreferences.getBoolean(PRO_STATUS_KEY, false))
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)

        awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    /**
     * Product details for the one-time product, replaced each time a query or connection error
     * completes; starts as an empty BillingResponse.
     */
    private val oneTimeState: MutableStateFlow<BillingResponse> =
        MutableStateFlow(
            BillingResponse()
        )

    /**
     * Product details for the subscription products, updated at the same points as oneTimeState.
     */
    private val subscriptionState: MutableStateFlow<BillingResponse> =
        MutableStateFlow(
            BillingResponse()
        )

    /**
     * Wired into the client at build time, so every purchase result goes to onPurchasesUpdated
     * with this repository.
     */
    private val purchasesListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            onPurchasesUpdated(
                this,
                billingResult,
                purchases
            )
        }

    /**
     * Allows pending purchases for one-time products, which is why onPurchasesUpdated handles the
     * PENDING state.
     */
    private var billingParams: PendingPurchasesParams =
        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()

    private var billingClient: BillingClient =
        BillingClient.newBuilder(mContext).enablePendingPurchases(billingParams)
            .setListener(purchasesListener).build()

    /**
     * Runs block after each delay for max - 1 rounds, multiplying the delay by factor each time;
     * exceptions in these rounds are only logged. The rounds run even after block succeeds. The
     * last call runs with no delay and its result or exception is returned to the caller. Example:
     * max 3, initialDelay 2000, factor 2 gives calls after 2000 ms and 4000 ms, then one immediate
     * final call.
     */
    private suspend fun <T> retryWithBackoff(
        max: Int,
        initialDelay: Long,
        factor: Int,
        block: suspend () -> T
    ): T {
        var currentDelay = initialDelay
        repeat(max - 1) {
            runCatching {
                delay(currentDelay)
                block()
            }
                .onSuccess {
                    Log.d(
                        TAG,
                        "Retry succeeded"
                    )
                }
                .onFailure {
                    Log.e(
                        TAG,
                        "Retry Failed -- Cause: ${it.cause} -- Message: ${it.message}"
                    )
                }
            currentDelay *= factor
        }
        return block()

    }

    /**
     * Read-only view, so only this class can publish new states.
     */
    fun getOneTimeState() = oneTimeState.asStateFlow()

    fun getSubscriptionState(): StateFlow<BillingResponse> = subscriptionState.asStateFlow()


    /**
     * Starts connecting at construction; product and purchase queries run only once setup reports
     * OK.
     */
    init {

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Retries first, then publishes an error state with code -1 to both flows so
                // observers see the disconnect.
                retryConnection()
                val errorState = BillingResponse(
                    billingClient.connectionState,
                    -1,
                    "Google Play Billing Service was disconnected",
                    emptyList()
                )
                oneTimeState.value = errorState
                subscriptionState.value = errorState
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The three queries are started together and finish independently, each
                    // updating its own target.
                    queryPurchases()
                    queryLifetimeProducts()
                    querySubscriptionProducts()
                } else {
                    retryConnection()
                }
            }
        })


    }

    /**
     * Starts checkout for one product on the given Activity. The returned BillingResponse only
     * says whether the flow launched; the purchase outcome arrives later through
     * purchasesListener.
     */
    fun launchPurchaseFlow(
        targetProduct: ProductDetails,
        callerActivity: Activity
    ): BillingResponse {

        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(targetProduct)
                    .build()
            )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setIsOfferPersonalized(true)
            .build()
        val billResult =
            billingClient.launchBillingFlow(callerActivity, billingFlowParams)
        val responseCode = billingClient.connectionState
        val debugMessage = billResult.debugMessage

        return BillingResponse(
            responseCode,
            billResult.responseCode,
            debugMessage
        )
    }


    /**
     * Sends an acknowledgement for the token and forwards the callback result to listener when one
     * is given.
     */
    private fun acknowledgePurchase(purchaseToken: String, listener: AcknowledgePurchaseResponseListener? = null) : BillingResult {

        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        var ackResult : BillingResult = BillingResult()


            billingClient.acknowledgePurchase(params) { billingResult ->
                ackResult = billingResult
                listener?.onAcknowledgePurchaseResponse(billingResult)
            }

        return ackResult

    }

    /**
     * Returns at once when the client is DISCONNECTED; other states go ahead with the query.
     */
    fun queryPurchases() {
        if (billingClient.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            return
        }
        // Only in-app purchases are queried here, so onPurchasesRestored only sees one-time
        // products.
        val skuType = BillingClient.ProductType.INAPP
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(skuType).build()
        ) { queryBillingResult, purchaseSets -> onPurchasesRestored(this, queryBillingResult, purchaseSets) }

    }

    /**
     * Sets the retry schedule: three attempts in all, starting at 2000 ms and doubling, used by
     * onAcknowledged when a retryable code comes back.
     */
    private suspend fun acknowledgeWithRetry(purchaseToken: String) {
        val maxRetries = 3
        val initialDelay = 2000L
        val factor = 2

        // Handles acknowledgement results with retry on backoff.
        val acknowledgeListener = AcknowledgePurchaseResponseListener { acknowledgePurchaseResult ->
            onAcknowledged(this, maxRetries, initialDelay, factor, purchaseToken, acknowledgePurchaseResult)
        }

        withContext(Dispatchers.IO) { acknowledgePurchase(purchaseToken, acknowledgeListener) }
    }

    /**
     * Asks for the single lifetime product, using the string form of SubscriptionPeriod.LIFETIME
     * as its product ID.
     */
    private fun queryLifetimeProducts() {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SubscriptionPeriod.LIFETIME.toString())
                .setProductType(BillingClient.ProductType.INAPP).build()
        )

        val lifetimeParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(lifetimeParams) { oneTimeBillingResult, productDetailsList ->
            onLifetimeProductsQueried(this, oneTimeBillingResult, productDetailsList)
        }
    }

    /**
     * Asks for the four subscription periods in one request, so subscriptionState receives every
     * returned detail at once.
     */
    private fun querySubscriptionProducts() {

        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SubscriptionPeriod.ONE_MONTH.toString())
                .setProductType(BillingClient.ProductType.SUBS).build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SubscriptionPeriod.THREE_MONTHS.toString())
                .setProductType(BillingClient.ProductType.SUBS).build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SubscriptionPeriod.SIX_MONTHS.toString())
                .setProductType(BillingClient.ProductType.SUBS).build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SubscriptionPeriod.TWELVE_MONTHS.toString())
                .setProductType(BillingClient.ProductType.SUBS).build()
        )

        val subscriptionParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(subscriptionParams) { subscriptionBillingResult, productDetailsList ->
            onSubscriptionProductsQueried(this,
                subscriptionBillingResult,
                productDetailsList
            )
        }
    }

    /**
     * Makes up to three connection attempts, counting from 1 and stopping early once isConnected
     * is set. isConnected changes only inside the setup callback, and each failed setup publishes
     * its own code and message to both state flows.
     */
    private fun retryConnection() {
        var retries = 1
        var isConnected = false
        do {
            try {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingServiceDisconnected() {

                    }

                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            isConnected = true
                            Log.d(
                                TAG,
                                "Billing connection retry succeeded."
                            )
                        } else {
                            Log.d(
                                TAG,
                                "Error while setting up Google Play Billing (Attempt ${retries}): ${billingResult.debugMessage}"
                            )
                            val errorState = BillingResponse(
                                billingClient.connectionState,
                                billingResult.responseCode,
                                billingResult.debugMessage,
                                emptyList()
                            )
                            oneTimeState.value = errorState
                            subscriptionState.value = errorState
                        }
                    }
                })
            } catch (e: Exception) {
                // Exceptions from startConnection are logged by message only, and the loop moves
                // on to the next attempt.
                e.message?.let {
                    Log.e(
                        TAG,
                        it
                    )
                }
            } finally {
                retries += 1
            }
        } while (retries <= 3 && !isConnected)
    }
}
