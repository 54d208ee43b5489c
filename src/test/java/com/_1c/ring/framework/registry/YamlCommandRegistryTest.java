/*
 * Tests YamlCommandRegistry on YAML whose top-level keys are module names, each mapping to a list
 * of version, architecture and file entries. The registry skips entries it cannot use and logs one
 * warning for each, and the tests count those warnings. findModule narrows a ModuleQuery by name
 * regardless of case, then by version, then by architecture. It throws a distinct exception for
 * each step that is missing or ambiguous.
 */
package com._1c.ring.framework.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.ring.framework.definition.Architecture;
import com._1c.ring.framework.definition.TestLogger;
import com._1c.ring.framework.definition.Version;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class YamlCommandRegistryTest {

    /**
     * Tool has four entries across three versions, and X86_64 in upper case is accepted like
     * x86_64. The db entries with version 3.x, with arch arm and with no file, plus the module
     * named 1db, are the four invalid ones.
     */
    private static final String REGISTRY = String.join("\n",
            "Tool:",
            "  - {version: '1.0', arch: x86, file: /m/tool-1-x86.jar}",
            "  - {version: '1.0', arch: x86_64, file: /m/tool-1.jar}",
            "  - {version: '10.0', arch: x86_64, file: /m/tool-10.jar}",
            "  - {version: '2.0', arch: X86_64, file: /m/tool-2.jar}",
            "db:",
            "  - {version: '3.1', arch: x86_64, file: /m/db.jar}",
            "  - {version: '3.x', arch: x86_64, file: /m/db-x.jar}",
            "  - {version: '3.2', arch: arm, file: /m/db-arm.jar}",
            "  - {version: '3.3', arch: x86_64}",
            "1db:",
            "  - {version: '1.0', arch: x86_64, file: /m/1db.jar}");

    private final TestLogger log = new TestLogger();

    private YamlCommandRegistry load(String yaml) {
        YamlCommandRegistry registry = new YamlCommandRegistry(log, new JavaEnvironment());
        registry.initialize(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)));
        return registry;
    }

    private static ModuleQuery query(String name, String version, Architecture arch) {
        // A null version stays null, so the query leaves the version open.
        return new ModuleQuery(name, version == null ? null : Version.valueOf(version), arch);
    }

    @Test
    void findsModulesAndTheirFiles() {
        YamlCommandRegistry registry = load(REGISTRY);

        // Five ids remain: four for Tool and db 3.1 on its own, so the count is of ids, not names.
        assertEquals(5, registry.getModules().size());
        // "DB" matches db, and with only one db id left neither version nor architecture is
        // needed.
        ModuleId db = registry.findModule(query("DB", null, null));
        assertEquals("db@3.1:x86_64", db.toString());
        assertEquals(new File("/m/db.jar"), registry.getModulePath(db));
        // tool 2.0 exists for one architecture only, so a null architecture is enough.
        assertEquals(new File("/m/tool-2.jar"), registry.getModulePath(registry.findModule(query("tool", "2.0", null))));
        assertEquals("tool@1.0:x86", registry.findModule(query("tool", "1.0", Architecture.X86)).toString());
        // the bad version, arch, file and name are each skipped with a warning
        assertEquals(4, log.lines.size());
    }

    @Test
    void lookupFailuresHaveTheirOwnExceptions() {
        YamlCommandRegistry registry = load(REGISTRY);

        assertThrows(ModuleNotRegisteredException.class, () -> registry.findModule(query("nosuch", null, null)));
        // Versions are listed in numeric order, 10.0 after 2.0, and each appears once although 1.0
        // has two architectures.
        assertEquals("Specify version for module \"tool\". Available versions: 1.0, 2.0, 10.0.",
                assertThrows(ModuleVersionRequiredException.class,
                        () -> registry.findModule(query("tool", null, null))).getMessage());
        assertThrows(ModuleVersionNotRegisteredException.class, () -> registry.findModule(query("tool", "3.0", null)));
        // tool 1.0 exists for both x86 and x86_64, so leaving the architecture open is ambiguous.
        assertThrows(ModuleArchitectureRequiredException.class, () -> registry.findModule(query("tool", "1.0", null)));
        assertThrows(ModuleArchitectureNotRegisteredException.class,
                () -> registry.findModule(query("tool", "2.0", Architecture.X86)));
        // db 3.2 was given only for arm and was skipped as invalid, so the version itself is
        // unknown.
        assertThrows(ModuleVersionNotRegisteredException.class,
                () -> registry.getModulePath(new ModuleId("db", Version.valueOf("3.2"), Architecture.X86_64)));
    }

    @Test
    void invalidDocumentsFailAndEmptyOneIsEmpty() {
        // The same version and architecture twice is a duplicate module.
        assertThrows(DuplicatedModuleException.class, () -> load(String.join("\n", "db:",
                "  - {version: '1.0', arch: x86, file: /m/a.jar}",
                "  - {version: '1.0', arch: x86, file: /m/b.jar}")));
        // Two modules that share one file path are rejected as well.
        assertThrows(DuplicatedModuleFileException.class, () -> load(String.join("\n", "db:",
                "  - {version: '1.0', arch: x86, file: /m/a.jar}",
                "  - {version: '2.0', arch: x86, file: /m/a.jar}")));
        // A top-level sequence instead of a mapping is a format error, while an empty document
        // gives an empty registry.
        assertThrows(CommandRegistryFormatException.class, () -> load("- db\n- tool"));
        assertTrue(load("").getModules().isEmpty());
    }
}
