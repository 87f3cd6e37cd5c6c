/*
 * Checks the value semantics of BrowserOptions and Closed: equality, hash code and toString.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ValuesTest {
    @Test
    public void browserOptionsCompareByShowTitle() {
        assertEquals(new BrowserOptions(true), new BrowserOptions(true));
        assertEquals(new BrowserOptions(true).hashCode(), new BrowserOptions(true).hashCode());
        assertNotEquals(new BrowserOptions(true), new BrowserOptions(false));
        assertNotEquals(new BrowserOptions(true), null);
        // A string equal to the toString text is still unequal, so equals compares the type as
        // well as the content.
        assertNotEquals(new BrowserOptions(true), "BrowserOptions(showTitle=true)");
        assertEquals("BrowserOptions(showTitle=true)", new BrowserOptions(true).toString());
    }

    @Test
    public void closedComparesByError() {
        Exception error = new Exception("gone");
        assertEquals(new Closed(null), new Closed(null));
        assertEquals(new Closed(error), new Closed(error));
        assertNotEquals(new Closed(error), new Closed(null));
        // A null error hashes to 0, the same value that Objects.hashCode(null) gives.
        assertEquals(0, new Closed(null).hashCode());
        assertEquals(error.hashCode(), new Closed(error).hashCode());
        assertEquals("Closed(java.lang.Exception: gone)", new Closed(error).toString());
    }
}
