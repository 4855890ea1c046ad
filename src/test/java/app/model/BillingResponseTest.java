/*
 * Checks BillingResponse's default values, its constructors and its equality.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class BillingResponseTest {

    @Test
    public void defaultsAreAConnectedOkAnswerWithNoProducts() {
        BillingResponse none = new BillingResponse();
        assertEquals(new BillingResponse(1, 0, "", Collections.emptyList()), none);
        // The three-argument constructor defaults the product list to empty.
        assertTrue(new BillingResponse(2, 3, "unavailable").getProductsList().isEmpty());
        // Mask 12 keeps state and code, and empties message and list.
        assertEquals(new BillingResponse(2, 3, "", Collections.emptyList()),
                new BillingResponse(2, 3, "unavailable", null, 12, null));
        // Mask 15 sets all four bits, so every field takes its default, and the result equals the
        // no-argument instance whatever 7, 7 and "x" were.
        assertEquals(new BillingResponse(1, 0, "", Collections.emptyList()),
                new BillingResponse(7, 7, "x", null, 15, null));
        assertNotEquals(new BillingResponse(2, 0, "", Collections.emptyList()), none);
    }
}
