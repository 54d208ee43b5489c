/*
 * Checks Version parsing, numeric ordering and equality, and Architecture.findByName.
 */
package com._1c.ring.framework.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void versionsParseAndCompareNumerically() {
        Version v = Version.valueOf("8.3.10");
        assertEquals("8.3.10", v.toString());
        assertEquals(Version.valueOf("8.3.10"), v);
        assertTrue(Version.valueOf("8.3.9").compareTo(v) < 0);
        // Ordering is numeric: 2.0 < 10.0 although "2" sorts after "1" as text.
        assertTrue(Version.valueOf("2.0").compareTo(Version.valueOf("10.0")) < 0);
        assertTrue(Version.valueOf("1.0").compareTo(Version.valueOf("1.0.1")) < 0);
        // Covers null, empty, trailing and doubled dots, letters, a minus sign, and a number
        // beyond int range.
        for (String bad : new String[]{null, "", "1.", "1..0", "a.1", "-1", "99999999999"}) {
            assertThrows(VersionFormatException.class, () -> Version.valueOf(bad), bad);
        }
    }

    @Test
    void architectureIsFoundByNameIgnoringCase() {
        // Lookup ignores case; an unknown name gives null, but an empty name throws.
        assertEquals(Architecture.X86_64, Architecture.findByName("X86_64"));
        assertNull(Architecture.findByName("arm"));
        assertThrows(IllegalArgumentException.class, () -> Architecture.findByName(""));
    }
}
