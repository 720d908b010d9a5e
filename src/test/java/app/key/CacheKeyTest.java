/*
 * Checks CacheKey equality and hashing, where an index of -1 matches any index but the string and
 * the third number must still agree.
 */
package app.key;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheKeyTest {
    @Test
    public void equalityWithAndWithoutIndex() {
        assertEquals(new CacheKey("a", 1, 10), new CacheKey("a", 1, 10));
        assertNotEquals(new CacheKey("a", 1, 10), new CacheKey("a", 2, 10));
        // -1 on one side acts as a wildcard for the index only.
        assertEquals(new CacheKey("a", -1, 10), new CacheKey("a", 2, 10));
        assertNotEquals(new CacheKey("a", -1, 10), new CacheKey("a", 2, 11));
        assertNotEquals(new CacheKey("a", -1, 10), new CacheKey("b", 2, 10));
    }

    @Test
    public void hashServesMap() {
        Map<Key, String> map = new HashMap<>();
        map.put(new CacheKey("a", 2, 10), "x");
        // Because -1 equals index 2, the hash must ignore the index for this lookup to find the
        // entry.
        assertEquals("x", map.get(new CacheKey("a", -1, 10)));
        assertNull(map.get(new CacheKey("a", 3, 10)));
        assertNotEquals(new CacheKey("a", 0, 10).hashCode(), new CacheKey("a", 0, 11).hashCode());
        assertNotEquals(new CacheKey("a", 0, 10).hashCode(), new CacheKey("b", 0, 10).hashCode());
    }
}
