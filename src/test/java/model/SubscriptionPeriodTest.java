/*
 * Checks how SubscriptionPeriod.fromProductId maps store product ids to its constants, and what
 * text the constants print.
 */
package model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubscriptionPeriodTest {

    @Test
    public void fromProductIdMatchesIgnoringCaseAndFallsBackToNone() {
        assertEquals(SubscriptionPeriod.LIFETIME, SubscriptionPeriod.fromProductId("unlock_pro"));
        assertEquals(SubscriptionPeriod.THREE_MONTHS, SubscriptionPeriod.fromProductId("UNLOCK_PRO_3MONTH"));
        // Ids differing only in case still match, but an id matching no constant, an empty id or
        // null gives NONE.
        assertEquals(SubscriptionPeriod.NONE, SubscriptionPeriod.fromProductId("unlock_pro_2month"));
        assertEquals(SubscriptionPeriod.NONE, SubscriptionPeriod.fromProductId(""));
        assertEquals(SubscriptionPeriod.NONE, SubscriptionPeriod.fromProductId(null));
        // The store is asked for the products under the text the constants print.
        assertEquals("unlock_pro", SubscriptionPeriod.LIFETIME.toString());
    }
}
