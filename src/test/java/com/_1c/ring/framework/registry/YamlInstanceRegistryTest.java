/*
 * Tests PlatformFileInstanceRegistry on a YAML file that maps instance names to a type and a root
 * path. Names match regardless of case, roots must be distinct, and a bare relative name is
 * refused as a root. write saves the current set, so a fresh registry opened from the same file
 * sees the same instances. Each test writes instances.cfg into the temporary directory, and root
 * builds absolute paths inside it.
 */
package com._1c.ring.framework.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.ring.framework.definition.Instance;
import com._1c.ring.framework.definition.TestLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YamlInstanceRegistryTest {

    @TempDir
    File dir;

    private final TestLogger log = new TestLogger();
    private final JavaEnvironment environment = new JavaEnvironment();

    private File config(String... lines) throws IOException {
        // Every call writes the same file name, so each config replaces the previous one.
        File file = new File(dir, "instances.cfg");
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    private String root(String name) {
        // Paths under the temporary directory are absolute, unlike the bare "db" that the second
        // test expects to be refused.
        return new File(dir, name).getPath();
    }

    private PlatformFileInstanceRegistry open(File file) {
        PlatformFileInstanceRegistry registry = new PlatformFileInstanceRegistry(log,
                new LocationResolver(environment, log), environment);
        registry.initialize(file.getPath());
        return registry;
    }

    @Test
    void loadsFindsChangesAndWritesInstances() throws IOException {
        // db#3 is the only name refused, leaving two instances and one warning.
        File file = config("Db1: {type: WORKER, path: " + root("db1") + "}",
                "db2: {type: MANAGER, path: " + root("db2") + "}",
                "db#3: {type: WORKER, path: " + root("db3") + "}");
        PlatformFileInstanceRegistry registry = open(file);

        assertEquals(2, registry.findAll().size());
        assertEquals(1, log.lines.size(), "the invalid name is skipped with a warning");
        // Lookup ignores case and returns the very same object.
        assertSame(registry.findByName("db1"), registry.findByName("DB1"));
        assertEquals("db2", registry.findByType("MANAGER").get(0).getName());
        registry.add(new Instance("WORKER", "NewOne", root("new")));
        assertEquals(new File(root("new")), registry.findByName("newone").getRoot());
        // "DB1" clashes with the existing Db1 despite the different case, type and root.
        assertThrows(InstanceAlreadyExistsException.class,
                () -> registry.add(new Instance("MANAGER", "DB1", root("other"))));
        registry.remove("Db1");
        assertNull(registry.findByName("db1"));
        // Removing a name that is no longer present throws instead of doing nothing.
        assertThrows(InstanceNotExistException.class, () -> registry.remove("db1"));
        registry.write();

        // Reloading the written file gives an equal set: Db1 stays removed and NewOne is kept.
        assertEquals(registry.findAll(), open(file).findAll());
    }

    @Test
    void invalidEntriesFailAndMissingFileIsEmpty() throws IOException {
        assertThrows(InstanceWithoutTypeException.class, () -> open(config("db: {path: " + root("db") + "}")));
        assertThrows(InvalidInstanceRootException.class, () -> open(config("db: {type: WORKER, path: db}")));
        // root("./db") differs from root("db") as text but names the same directory, so roots are
        // compared after normalising.
        assertThrows(DuplicatedInstanceRootException.class, () -> open(config(
                "db: {type: WORKER, path: " + root("db") + "}",
                "db2: {type: WORKER, path: " + root("./db") + "}")));
        // A missing file is not an error, and the registry simply starts empty.
        assertTrue(open(new File(dir, "missing.cfg")).findAll().isEmpty());
    }
}
