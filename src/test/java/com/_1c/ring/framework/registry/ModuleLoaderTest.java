/*
 * Tests ModuleLoader, which opens a module jar and loads the class named in its manifest
 * attribute. Sample and Empty are real Module subclasses on the test classpath, so a jar only
 * needs a manifest naming one of them; the jar helper writes such jars into the temporary
 * directory. Problems with the file, the manifest or the class name surface from loadModule.
 * Problems creating or configuring the module surface later, from getModule.
 */
package com._1c.ring.framework.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.ring.framework.definition.Architecture;
import com._1c.ring.framework.definition.Module;
import com._1c.ring.framework.definition.TestCommand;
import com._1c.ring.framework.definition.TestLogger;
import com._1c.ring.framework.definition.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModuleLoaderTest {

    /**
     * An empty command type, enough for addCommand to register it under a name.
     */
    public static class Run extends TestCommand {
    }

    /**
     * Configures one command, so the loaded module must have "run".
     */
    public static class Sample extends Module {
        @Override
        public void configure() {
            forSystem();
            addCommand("run", Run.class);
        }

        @Override
        public String getShortDescription() {
            return "sample";
        }
    }

    /**
     * Configures no command, and the test expects getModule to reject the resulting module.
     */
    public static class Empty extends Module {
        @Override
        public void configure() {
            forSystem();
        }

        @Override
        public String getShortDescription() {
            return "empty";
        }
    }

    @TempDir
    File dir;

    /**
     * The loaded module takes its name, version and architecture from this id; the jars written
     * here carry none of them.
     */
    private final ModuleId id = new ModuleId("sample", Version.valueOf("2.1"), Architecture.X86_64);
    private final ModuleLoader loader = new ModuleLoader(new TestLogger());

    /** A jar with one entry and, unless moduleClass is "-", a manifest naming moduleClass. */
    private File jar(String moduleClass) throws IOException {
        // Naming each jar by the number of files already in the directory gives module0.jar,
        // module1.jar and so on, as long as only this helper writes there.
        File file = new File(dir, "module" + dir.list().length + ".jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (moduleClass != null) {
            // A null moduleClass leaves the attribute out; "-" is written, but that manifest is
            // then never used.
            manifest.getMainAttributes().putValue(ModuleLoader.MODULE_ATTR, moduleClass);
        }
        // "-" produces a jar with no manifest at all, while any other value writes the manifest.
        try (JarOutputStream out = "-".equals(moduleClass) ? new JarOutputStream(new FileOutputStream(file))
                : new JarOutputStream(new FileOutputStream(file), manifest)) {
            out.putNextEntry(new JarEntry("readme.txt"));
            out.closeEntry();
        }
        return file;
    }

    @Test
    void loadsTheModuleNamedInTheManifest() throws IOException {
        IModuleInstance instance = loader.loadModule(id, jar(Sample.class.getName()));
        Module module = instance.getModule();

        assertTrue(module instanceof Sample);
        assertEquals("sample", module.getName());
        assertEquals(Version.valueOf("2.1"), module.getVersion());
        assertEquals(Architecture.X86_64, module.getArchitecture());
        assertNotNull(module.getCommand("run"));
        // Repeated calls return the same module object.
        assertSame(module, instance.getModule());
        instance.close();
        // After close, getModule is expected to fail instead of returning the old module.
        assertThrows(IllegalStateException.class, instance::getModule);
    }

    @Test
    void badModuleFilesFail() throws IOException {
        // A path that does not exist fails at load time, with a message about the file.
        assertTrue(assertThrows(ModuleLoadException.class, () -> loader.loadModule(id, new File(dir, "none.jar")))
                .getMessage().endsWith("does not exist or is not a file."));
        assertTrue(assertThrows(ModuleLoadException.class, () -> loader.loadModule(id, jar("-")))
                .getMessage().startsWith("Manifest not found in "));
        assertTrue(assertThrows(ModuleLoadException.class, () -> loader.loadModule(id, jar(null)))
                .getMessage().endsWith("does not contains attribute E1C-Ring-Module."));
        // An unknown class name also fails at load time, with the ClassNotFoundException as the
        // cause.
        assertTrue(assertThrows(ModuleLoadException.class, () -> loader.loadModule(id, jar("no.such.Module")))
                .getCause() instanceof ClassNotFoundException);
        // A class that exists but is not a Module loads without error; the failure comes only when
        // getModule creates it.
        IModuleInstance notModule = loader.loadModule(id, jar(String.class.getName()));
        assertThrows(ModuleInstantiationException.class, notModule::getModule);
        IModuleInstance empty = loader.loadModule(id, jar(Empty.class.getName()));
        assertThrows(ModuleInstantiationException.class, empty::getModule);
        // The second call fails again, so a failed creation is never kept as a result.
        assertThrows(ModuleInstantiationException.class, empty::getModule, "a failed module is not kept");
    }
}
