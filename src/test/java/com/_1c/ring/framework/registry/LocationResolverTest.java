/*
 * Tests the order in which LocationResolver picks a configuration path, and how
 * PlatformFileCommandRegistry uses that path. A hand-written IEnvironment reads the mutable os
 * field and the variables map on every call. Each test can therefore switch platform or add
 * variables between resolve calls without building a new resolver. The resolver and the registries
 * share one TestLogger, so the tests can check the exact warnings logged.
 */
package com._1c.ring.framework.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.ring.framework.definition.Architecture;
import com._1c.ring.framework.definition.TestLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocationResolverTest {

    @TempDir
    File dir;

    private final TestLogger log = new TestLogger();
    private final Map<String, String> variables = new HashMap<>();
    /**
     * Not final, so a test can switch to WINDOWS after the resolver is built; the anonymous
     * environment reads it on each call.
     */
    private IEnvironment.OsType os = IEnvironment.OsType.LINUX;

    private final IEnvironment environment = new IEnvironment() {
        @Override
        public OsType getOsType() {
            return os;
        }

        @Override
        public String getEnv(String name) {
            return variables.get(name);
        }

        @Override
        public Architecture getArchitecture() {
            return Architecture.X86_64;
        }
    };

    /**
     * Built once from the shared environment object, so later changes to os and variables still
     * take effect.
     */
    private final LocationResolver resolver = new LocationResolver(environment, log);

    @Test
    void resolvesParameterThenVariableThenDefault() {
        // A given parameter wins even though nothing exists at that path; it is returned
        // unchanged.
        assertEquals("/opt/given.cfg", resolver.resolve("/opt/given.cfg", "RING_FILE", "ring.cfg"));
        variables.put("RING_FILE", "/opt/from-variable.cfg");
        assertEquals("/opt/from-variable.cfg", resolver.resolve(null, "RING_FILE", "ring.cfg"));
        // a directory is skipped with a warning
        assertEquals("/opt/from-variable.cfg", resolver.resolve(dir.getPath(), "RING_FILE", "ring.cfg"));
        // Only the directory case has logged anything so far, and it logged exactly this one line.
        assertEquals(Collections.singletonList("[WARN  ] Cannot read file " + dir.getPath() + "."), log.lines);
        // With no parameter and the variable unset, the Linux default is /etc/1C/1CE plus the
        // trimmed default name: " ring.cfg " gives /etc/1C/1CE/ring.cfg.
        assertEquals("/etc/1C/1CE/ring.cfg", resolver.resolve(null, "OTHER", " ring.cfg "));
    }

    @Test
    void windowsDefaultComesFromProgramDataOrAllUsersProfile() {
        os = IEnvironment.OsType.WINDOWS;
        // On Windows, with neither ProgramData nor ALLUSERSPROFILE set, there is no default
        // location and resolve returns null.
        assertNull(resolver.resolve(null, null, "ring.cfg"));
        variables.put("ALLUSERSPROFILE", "C:\\Users\\All");
        // ALLUSERSPROFILE alone gives its value plus Application Data\1C\1CE and the file name.
        assertEquals("C:\\Users\\All\\Application Data\\1C\\1CE\\ring.cfg", resolver.resolve(null, null, "ring.cfg"));
        variables.put("ProgramData", "C:\\ProgramData");
        // Once ProgramData is set it takes precedence over ALLUSERSPROFILE, giving
        // C:\ProgramData\1C\1CE\ring.cfg.
        assertEquals("C:\\ProgramData\\1C\\1CE\\ring.cfg", resolver.resolve(null, null, "ring.cfg"));
    }

    @Test
    void commandRegistryIsReadFromTheResolvedFile() throws IOException {
        File config = new File(dir, "commands.cfg");
        Files.write(config.toPath(), Collections.singletonList("db: [{version: '1.0', arch: x86, file: db.jar}]"));
        // The registry's own variable points at the file, so a null parameter still resolves to
        // it.
        variables.put(PlatformFileCommandRegistry.ENV, config.getPath());
        PlatformFileCommandRegistry registry = new PlatformFileCommandRegistry(log, resolver, environment);
        registry.initialize((String) null);
        assertEquals(1, registry.getModules().size());

        PlatformFileCommandRegistry missing = new PlatformFileCommandRegistry(log, resolver, environment);
        // A path that resolves to a missing file leaves the registry empty instead of failing.
        missing.initialize(new File(dir, "missing.cfg").getPath());
        assertTrue(missing.getModules().isEmpty());

        os = IEnvironment.OsType.WINDOWS;
        variables.clear();
        PlatformFileCommandRegistry unresolved = new PlatformFileCommandRegistry(log, resolver, environment);
        // On Windows with no variables nothing resolves, and the exception reports DEFAULT_FILE
        // through getDefaultFile.
        assertEquals(PlatformFileCommandRegistry.DEFAULT_FILE, assertThrows(CommandRegistryConfigNotFoundException.class,
                () -> unresolved.initialize((String) null)).getDefaultFile());
    }
}
