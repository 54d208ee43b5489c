/*
 * Exercises Module's builder API through module(), a helper that wraps a configure lambda in an
 * anonymous Module and initializes it with name tool, version 1.0 and X86_64. Definition errors
 * surface as IllegalStateException from module() itself, so each failing case is one call.
 * CommandValidatorTest reuses the helper.
 */
package com._1c.ring.framework.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class ModuleTest {

    public static class Run extends TestCommand {
    }

    static Module module(Consumer<Module> configure) {
        Module m = new Module() {
            @Override
            public void configure() {
                configure.accept(this);
            }

            @Override
            public String getShortDescription() {
                return "test module";
            }
        };
        // CommandValidatorTest also builds its application and system modules through this helper.
        m.initialize("tool", Version.valueOf("1.0"), Architecture.X86_64);
        return m;
    }

    @Test
    void configureBuildsSubsystemsCommandsAndIdentity() {
        Module m = module(mod -> {
            mod.forSystem();
            // The padded name is trimmed, since the lookup by "version" finds it.
            mod.addCommand(" version ", Run.class);
            // node nests under cluster, and idcommand marks stop as needing identities;
            // getIdDependentSystems then lists cluster before node.
            mod.subsystem("cluster").identity("--cluster").command("list", Run.class)
                    .subsystem("node").identity("--node").idcommand("stop", Run.class).done()
                    .done();
        });

        assertEquals("tool", m.getName());
        assertEquals(Run.class, m.getCommand("version"));
        SubSystem cluster = m.getSubSystem("cluster");
        SubSystem node = cluster.getSubSystem("node");
        assertSame(cluster, node.getParent());
        assertEquals(Run.class, node.getCommand("stop"));
        assertFalse(cluster.needId("list"));
        assertTrue(node.needId("stop"));
        assertEquals(Arrays.asList(cluster, node), node.getIdDependentSystems());
    }

    @Test
    void invalidDefinitionsAreRejected() {
        IllegalStateException reused = assertThrows(IllegalStateException.class, () -> module(mod -> {
            mod.forSystem();
            // Calling command on the builder after done() throws with the message checked below.
            mod.subsystem("cluster").command("x", Run.class).done().command("y", Run.class);
        }));
        assertEquals("builder for subsystem cluster should not be used after done() was called", reused.getMessage());

        assertThrows(IllegalStateException.class, () -> module(mod -> {
            mod.forSystem();
            // idcommand on a subsystem without an identity is rejected.
            mod.subsystem("cluster").idcommand("stop", Run.class).done();
        }));
        IllegalStateException empty = assertThrows(IllegalStateException.class, () -> module(mod -> {
            mod.forSystem();
            // The nested subsystem node has no commands, and the error reported is "module is
            // empty".
            mod.subsystem("cluster").command("x", Run.class).subsystem("node").done().done();
        }));
        assertEquals("module is empty", empty.getMessage());
        IllegalStateException blankIdentity = assertThrows(IllegalStateException.class, () -> module(mod -> {
            mod.forSystem();
            // Once an idcommand exists, the identity cannot be cleared with a blank string or,
            // below, with null.
            mod.subsystem("cluster").identity("--cluster").idcommand("stop", Run.class).identity("  ");
        }));
        assertEquals("can't remove identity", blankIdentity.getMessage());
        assertThrows(IllegalStateException.class, () -> module(mod -> {
            mod.forSystem();
            mod.subsystem("cluster").identity("--cluster").idcommand("stop", Run.class).identity(null);
        }));
        // Adding a command without calling forSystem or forApplication first is rejected.
        assertThrows(IllegalStateException.class, () -> module(mod -> mod.addCommand("x", Run.class)));
    }
}
