package k2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class SetsTest {

    @Test
    public void facadeBuildsSets() {
        assertEquals(Arrays.asList(2, 5, 9), new ArrayList<Object>(H_2.b(9, 2, 5, 2)));
        assertTrue(H_2.d().isEmpty());
        assertEquals(H_2.c(), H_2.d());
        Set set = H_2.d(3, 4, 3);
        assertEquals(2, set.size());
        assertEquals(1, H_2.a("x").size());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void singleElementSetIsImmutable() {
        H_2.a("x").add("y");
    }

    @Test
    public void abstractListForwardsSizeAndRemoval() {
        List<Object> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        c_2 list = new c_2() {
            @Override
            public int b() {
                return items.size();
            }

            @Override
            public Object e(int index) {
                return items.remove(index);
            }

            @Override
            public Object get(int index) {
                return items.get(index);
            }
        };
        assertEquals("b", list.remove(1));
        assertEquals(2, list.size());
        assertEquals(Arrays.asList("a", "c"), new ArrayList<Object>(list));
    }
}
