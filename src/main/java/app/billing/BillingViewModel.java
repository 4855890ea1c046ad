/*
 * Exposes billing state and purchase launching to the UI by holding the BillingRepository instance
 * that the repository's companion returns for the application context. The constructor wires three
 * streams: the repository's pro-status flow, re-shared in this view model's scope, and the
 * one-time and subscription state flows, which are passed through unchanged. launchBillingFlow
 * hands the purchase straight to the repository and returns its BillingResponse.
 */
package app.billing;

import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelKt;

import com.android.billingclient.api.ProductDetails;

import app.model.BillingResponse;

import kotlin.jvm.internal.Intrinsics;

/**
 * View model that provides methods and state passing from billing repository to UI.
 */
public final class BillingViewModel extends AndroidViewModel {
    private final BillingRepository repository;
    private final Flow<Boolean> purchaseEvents;
    private final StateFlow<BillingResponse> ownedProducts;
    private final StateFlow<BillingResponse> activeProducts;
    private final Application application;
    private final Context appContext;

    /**
     * Constructor.
     *
     * @param application Current application object.
     */
    public BillingViewModel(final Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
        // The application context is used rather than an Activity, so the repository is not tied
        // to the lifetime of any one screen.
        this.appContext = getApplication().getApplicationContext();
        this.repository = BillingRepository.Companion.getInstance(
                appContext
        );
        // Eagerly starts collecting as soon as the view model is built and runs until
        // viewModelScope is cancelled; a replay of 1 gives a late collector the latest pro-status
        // value.
        this.purchaseEvents = FlowKt.shareIn(
                repository.getProStatusFlow(),
                ViewModelKt.getViewModelScope(this),
                SharingStarted.Companion.getEagerly(),
                1
        );
        // These are the repository's own StateFlow objects, so their current value always follows
        // repository state.
        this.ownedProducts = repository.getOneTimeState();
        this.activeProducts = repository.getSubscriptionState();
    }

    public Flow<Boolean> getPurchaseEvents() {
        return purchaseEvents;
    }

    public StateFlow<BillingResponse> getOwnedProducts() {
        return ownedProducts;
    }

    public BillingResponse launchBillingFlow(final ProductDetails targetProduct,
                                             final Activity callerActivity) {
        // Both null checks throw before the repository is touched; the Activity is needed because
        // the billing library launches its purchase screen from it.
        Intrinsics.checkNotNullParameter(targetProduct, "targetProduct");
        Intrinsics.checkNotNullParameter(callerActivity, "callerActivity");
        return repository.launchPurchaseFlow(targetProduct, callerActivity);
    }
}
