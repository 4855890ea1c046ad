/*
 * Tests how the billing repository records the pro unlock, by driving the shared repository the
 * way the billing library would. purchasesUpdated calls the private purchasesListener field and
 * purchasesRestored calls the companion's private onPurchasesRestored, both through reflection.
 * pro() reads the first value of getProStatusFlow. Each test starts and ends with an empty
 * restore.
 */
package app.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase record and its restore, through the repository's own listener and restore call. */
@RunWith(RobolectricTestRunner.class)
public class BillingRepositoryTest {

    /**
     * Other test classes use this accessor to reach the same instance.
     */
    public static BillingRepository repository() {
        return BillingRepository.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    public static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A store purchase as the library hands it over; acknowledged, so no acknowledgement runs. */
    public static Purchase purchase(String productId, int state) throws Exception {
        // Purchase parses the JSON itself; these tests treat state 0 as a completed purchase and
        // state 4 as one that must not unlock pro.
        return new Purchase("{\"orderId\":\"GPA.0000\",\"productId\":\"" + productId + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
    }

    /** What the billing library calls on the repository's listener when a purchase flow ends. */
    public static void purchasesUpdated(BillingResult result, List<Purchase> purchases) throws Exception {
        // Looked up by its private name, so renaming purchasesListener in the repository makes
        // this throw NoSuchFieldException.
        Field listener = BillingRepository.class.getDeclaredField("purchasesListener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(repository())).onPurchasesUpdated(result, purchases);
    }

    /** What queryPurchases hands to the repository when the store lists the owned products. */
    public static void purchasesRestored(BillingResult result, Purchase... owned) throws Exception {
        // The restore handler is a private function of the companion that takes the repository as
        // an argument, so it is looked up on Companion's class and invoked with Companion as the
        // receiver.
        Method restored = BillingRepository.Companion.class.getDeclaredMethod(
                "onPurchasesRestored", BillingRepository.class, BillingResult.class, List.class);
        restored.setAccessible(true);
        // With no owned purchases, Arrays.asList gives an empty list, which is what restoreNone
        // relies on.
        restored.invoke(BillingRepository.Companion, repository(), result, Arrays.asList(owned));
    }

    /** Leaves the shared repository unpaid for the next test in this JVM. */
    public static void restoreNone() throws Exception {
        purchasesRestored(result(BillingResponseCode.OK));
    }

    private static boolean pro() throws InterruptedException {
        // Blocks the test thread until the flow emits its first value.
        return BuildersKt.<Boolean>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.first(repository().getProStatusFlow(), continuation));
    }

    @After
    public void tearDown() throws Exception {
        restoreNone();
    }

    @Test
    public void restoringOwnedProductsSetsTheProFlag() throws Exception {
        restoreNone();
        assertFalse(pro());
        purchasesRestored(result(BillingResponseCode.OK), purchase("unlock_pro", 0));
        assertTrue(pro());
        // A failed query keeps what the last answer recorded.
        purchasesRestored(result(BillingResponseCode.SERVICE_UNAVAILABLE));
        assertTrue(pro());
        // An OK answer replaces the record, so owning only another product clears pro.
        purchasesRestored(result(BillingResponseCode.OK), purchase("some_other_product", 0));
        assertFalse(pro());
    }

    @Test
    public void onlyACompletedPurchaseUnlocksPro() throws Exception {
        restoreNone();
        // A pending purchase (state 4) of the right product, even reported with OK, must leave pro
        // off.
        purchasesUpdated(result(BillingResponseCode.OK), List.of(purchase("unlock_pro", 4)));
        assertFalse(pro());
        // A cancelled flow delivers a null list; the listener must accept it and change nothing.
        purchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertFalse(pro());
        purchasesUpdated(result(BillingResponseCode.OK), List.of(purchase("unlock_pro", 0)));
        assertTrue(pro());
    }
}
