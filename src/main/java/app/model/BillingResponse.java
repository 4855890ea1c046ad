/*
 * Immutable value holder for one billing result: a connection state, a response code, a message
 * and a list of product details. Every constructor funnels into the four-argument one, which
 * rejects a null message or product list before storing anything. The shorter constructors fill
 * omitted values with state 1, code 0, an empty message and an empty product list. Equality,
 * hashing and the string form all cover the same four fields.
 */
package app.model;

import java.util.List;

import com.android.billingclient.api.ProductDetails;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BillingResponse {
    private final int billingConnectionState;
    private final int billingResponseCode;
    private final String billingResponseMessage;
    private final List<ProductDetails> productsList;

    /**
     * Every other constructor delegates here, so the null checks on message and list apply to all
     * of them.
     */
    public BillingResponse(int billingConnectionState, int billingResponseCode, String billingResponseMessage, List<ProductDetails> productsList) {
        Intrinsics.checkNotNullParameter(billingResponseMessage, "billingResponseMessage");
        Intrinsics.checkNotNullParameter(productsList, "productsList");
        this.billingConnectionState = billingConnectionState;
        this.billingResponseCode = billingResponseCode;
        this.billingResponseMessage = billingResponseMessage;
        this.productsList = productsList;
    }

    /**
     * Gives state 1, code 0, an empty message and no products.
     */
    public BillingResponse() {
        this(1, 0, "", CollectionsKt.emptyList());
    }

    /**
     * Keeps the given state, code and message and attaches an empty product list.
     */
    public BillingResponse(int billingConnectionState, int billingResponseCode, String billingResponseMessage) {
        this(billingConnectionState, billingResponseCode, billingResponseMessage, CollectionsKt.emptyList());
    }

    public final int getBillingResponseCode() {
        return billingResponseCode;
    }

    public final String getBillingResponseMessage() {
        return billingResponseMessage;
    }

    public final List<ProductDetails> getProductsList() {
        return productsList;
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof BillingResponse)) return false;

        BillingResponse response = (BillingResponse) object;

        if (billingConnectionState != response.billingConnectionState) return false;
        if (billingResponseCode != response.billingResponseCode) return false;
        if (!Intrinsics.areEqual(billingResponseMessage, response.billingResponseMessage))
            return false;
        if (!Intrinsics.areEqual(productsList, response.productsList)) return false;

        return true;
    }

    /**
     * Folds the fields in declaration order with multiplier 31; these are the same fields equals
     * compares, so equal responses hash equally.
     */
    public int hashCode() {
        int result = billingConnectionState;
        result = 31 * result + billingResponseCode;
        result = 31 * result + billingResponseMessage.hashCode();
        result = 31 * result + productsList.hashCode();
        return result;
    }

    public String toString() {
        return "BillingResponse(billingConnectionState=" + billingConnectionState + ", billingResponseCode=" + billingResponseCode + ", billingResponseMessage=" + billingResponseMessage + ", productsList=" + productsList + ')';
    }

    /**
     * Uses the default value for every argument whose bit is set in the mask.
     */
    public BillingResponse(int billingConnectionState, int billingResponseCode, String billingResponseMessage, List productsList, int mask, DefaultConstructorMarker marker) {
        // Each bit replaces one argument independently: bit 1 gives state 1, bit 2 gives code 0,
        // bit 4 gives the empty message and bit 8 gives the empty list. For example, mask 6 keeps
        // the given state and list but uses code 0 and an empty message.
        this((mask & 1) != 0 ? 1 : billingConnectionState, (mask & 2) != 0 ? 0 : billingResponseCode, (mask & 4) != 0 ? "" : billingResponseMessage, (mask & 8) != 0 ? CollectionsKt.emptyList() : productsList);
    }

}
