package app.billing;

import F2.B_2;
import F2.E_2;
import F2.e_2;
import F2.g_2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelKt;

import com.android.billingclient.api.f_2;

import app.model.BillingResponse;

import u2.l_2;

/**
 * View model that provides methods and state passing from billing repository to UI.
 */
public final class BillingViewModel extends AndroidViewModel {
    private final BillingRepository repository;
    private final e_2 purchaseEvents;
    private final E_2 ownedProducts;
    private final E_2 activeProducts;
    private final Application application;
    private final Context appContext;

    /**
     * Constructor.
     *
     * @param application Current application object.
     */
    public BillingViewModel(final Application application) {
        super(application);
        l_2.e(application, "application");
        this.application = application;
        // The application context lives as long as the process, unlike an activity context, so it
        // can be handed to the shared repository.
        this.appContext = getApplication().getApplicationContext();
        this.repository = BillingRepository.Companion.getInstance(
                appContext
        );
        // Bound to viewModelScope, which is cancelled when this view model is cleared, so the
        // purchase events live no longer than the view model.
        this.purchaseEvents = g_2.n(
                repository.getProStatusFlow(),
                ViewModelKt.getViewModelScope(this),
                B_2.a.a(),
                1
        );
        this.ownedProducts = repository.getOneTimeState();
        this.activeProducts = repository.getOneTimeStateAlt();
    }

    public e_2 getPurchaseEvents() {
        return purchaseEvents;
    }

    public E_2 getOwnedProducts() {
        return ownedProducts;
    }

    /**
     * Forwards the product and the calling activity to the repository and returns its response
     * unchanged.
     */
    public BillingResponse launchBillingFlow(final f_2 targetProduct,
                                             final Activity callerActivity) {
        l_2.e(targetProduct, "targetProduct");
        l_2.e(callerActivity, "callerActivity");
        return repository.launchPurchaseFlow(targetProduct, callerActivity);
    }
}
