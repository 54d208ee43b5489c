/*
 * Declares small command classes, valid and invalid, and checks CommandValidator.checkCommand
 * against them along with Command's parameter accessors and needInstanceParam. Valid shapes are
 * named parameters with an optional converter, ordered positional parameters, and a single array
 * parameter. Each invalid class breaks one rule and must raise IllegalStateException.
 */
package com._1c.ring.framework.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandValidatorTest {

    public static class Named extends TestCommand {
        @NamedParam(name = "--name", required = true)
        public String name;
        @NamedParam(name = "--server")
        @Converter(EndpointConverter.class)
        public InetSocketAddress server;
    }

    @InstanceNotRequired
    public static class Positional extends TestCommand {
        /**
         * Orders 5 and 1 are declared in reverse; getPositinalParams returns first then second, so
         * sorting is by order and gaps between orders are allowed.
         */
        @PositionalParam(order = 5, helpAlias = "second")
        public String second;
        @PositionalParam(order = 1, helpAlias = "first")
        public String first;
    }

    public static class Array extends TestCommand {
        @ArrayParam(helpAlias = "items")
        public String[] items;
    }

    public static class DuplicatedName extends TestCommand {
        @NamedParam(name = "--x")
        public String a;
        @NamedParam(name = "--x")
        public String b;
    }

    public static class DuplicatedOrder extends TestCommand {
        @PositionalParam(order = 1, helpAlias = "a")
        public String a;
        @PositionalParam(order = 1, helpAlias = "b")
        public String b;
    }

    /**
     * Inherits items, so it ends up with two array parameters, which is rejected.
     */
    public static class TwoArrays extends Array {
        @ArrayParam(helpAlias = "more")
        public String[] more;
    }

    /**
     * An array parameter together with a named one is rejected.
     */
    public static class ArrayAndNamed extends Array {
        @NamedParam(name = "--x")
        public String x;
    }

    /**
     * Package-private, so rejected as not public.
     */
    static class NotPublic extends TestCommand {
    }

    /**
     * Non-static inner class, so rejected.
     */
    public class NotStatic extends TestCommand {
    }

    /**
     * Only an int constructor; BadConverter using it fails validation, so converters must be
     * creatable without arguments.
     */
    public static class NoDefaultConstructor implements IParameterConverter<String> {
        public NoDefaultConstructor(int unused) {
        }

        @Override
        public String convert(String value) {
            return value;
        }
    }

    public static class BadConverter extends TestCommand {
        @NamedParam(name = "--x")
        @Converter(NoDefaultConstructor.class)
        public String x;
    }

    @Test
    void validCommandsPassAndExposeTheirParameters() throws Exception {
        CommandValidator.checkCommand(Named.class);
        CommandValidator.checkCommand(Positional.class);
        CommandValidator.checkCommand(Array.class);

        assertEquals(Named.class.getField("name"), Command.getNamedParams(Named.class).get("--name"));
        assertEquals(Arrays.asList(Positional.class.getField("first"), Positional.class.getField("second")),
                Command.getPositinalParams(Positional.class));
        assertEquals(Array.class.getField("items"), Command.getParamsArrayField(Array.class));
    }

    @Test
    void invalidCommandsFail() {
        List<Class<? extends Command<?>>> invalid = Arrays.asList(DuplicatedName.class, DuplicatedOrder.class,
                TwoArrays.class, ArrayAndNamed.class, NotPublic.class, NotStatic.class, BadConverter.class);
        for (Class<? extends Command<?>> cl : invalid) {
            // The class name is the failure message, naming the case that wrongly passed.
            assertThrows(IllegalStateException.class, () -> CommandValidator.checkCommand(cl), cl.getName());
        }
    }

    @Test
    void applicationCommandsNeedInstanceUnlessMarked() {
        Module app = ModuleTest.module(mod -> {
            mod.forApplication("erp");
            mod.addCommand("run", Named.class);
        });
        Module system = ModuleTest.module(mod -> {
            mod.forSystem();
            mod.addCommand("run", Named.class);
        });

        // An application module requires an instance parameter unless the command carries
        // @InstanceNotRequired, and a system module does not, even for Named.
        assertTrue(Command.needInstanceParam(Named.class, app));
        assertFalse(Command.needInstanceParam(Positional.class, app));
        assertFalse(Command.needInstanceParam(Named.class, system));
    }
}
