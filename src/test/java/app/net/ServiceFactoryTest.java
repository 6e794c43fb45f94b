/*
 * Checks how ServiceFactory.gson reads integers. The quoted "7.9" is cut to 7 rather than rounded,
 * a plain 3 passes, "abc" gives 0, and an empty string or null gives null.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ServiceFactoryTest {

    @Test
    public void intAdapterReadsNumbersAsInts() {
        assertEquals(7, (int) ServiceFactory.gson.fromJson("\"7.9\"", Integer.class));
        assertEquals(3, (int) ServiceFactory.gson.fromJson("3", int.class));
        assertEquals(0, (int) ServiceFactory.gson.fromJson("\"abc\"", Integer.class));
        assertNull(ServiceFactory.gson.fromJson("\"\"", Integer.class));
        assertNull(ServiceFactory.gson.fromJson("null", Integer.class));
    }
}
