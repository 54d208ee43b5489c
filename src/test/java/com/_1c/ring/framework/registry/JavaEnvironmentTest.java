/*
 * Checks that JavaEnvironment reads the os.name and os.arch system properties on every call.
 * Recognised values map to its enums, and any other value throws its own exception. The single
 * test overwrites both properties and puts back the saved values in a finally block, so later
 * tests in the same JVM see the real platform again.
 */
package com._1c.ring.framework.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com._1c.ring.framework.definition.Architecture;

import org.junit.jupiter.api.Test;

class JavaEnvironmentTest {

    private final JavaEnvironment environment = new JavaEnvironment();

    @Test
    void mapsOsNameAndArchitectureFromSystemProperties() {
        // Saved before any change so the finally block can restore them even when an assertion
        // fails.
        String os = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");
        try {
            System.setProperty("os.name", "Windows 10");
            assertEquals(IEnvironment.OsType.WINDOWS, environment.getOsType());
            System.setProperty("os.name", "Linux");
            assertEquals(IEnvironment.OsType.LINUX, environment.getOsType());
            System.setProperty("os.name", "Mac OS X");
            // "Mac OS X" is neither a Windows nor a Linux name, so the lookup must throw rather
            // than fall back to a default.
            assertThrows(IEnvironment.UnsupportedOsException.class, environment::getOsType);

            System.setProperty("os.arch", "amd64");
            assertEquals(Architecture.X86_64, environment.getArchitecture());
            // Both "amd64" and "i686" are accepted spellings, while "aarch64" is expected to be
            // rejected.
            System.setProperty("os.arch", "i686");
            assertEquals(Architecture.X86, environment.getArchitecture());
            System.setProperty("os.arch", "aarch64");
            assertThrows(IEnvironment.UnsupportedArchitectureException.class, environment::getArchitecture);
        } finally {
            System.setProperty("os.name", os);
            System.setProperty("os.arch", arch);
        }
    }
}
