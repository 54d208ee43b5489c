/*
 * Command-line entry point that resolves a module by name from the command registry, loads it,
 * looks up a subsystem command, fills the command's named parameters from the remaining arguments
 * and runs it. main turns each outcome into an exit status: run's return value, a
 * CommandFailedException's own code, or 1 for registry and lookup errors. run builds both
 * registries first, because the CommandContext handed to the command carries them along with the
 * loaded module instance and the environment. Each parameter value is assigned to its field as the
 * raw command-line string.
 */
package com._1c.ring.example;

import com._1c.ring.framework.definition.AbstractFrameworkLogger;
import com._1c.ring.framework.definition.Command;
import com._1c.ring.framework.definition.CommandContext;
import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.CommandValidator;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com._1c.ring.framework.definition.Instance;
import com._1c.ring.framework.definition.Module;
import com._1c.ring.framework.definition.NamedParam;
import com._1c.ring.framework.definition.SubSystem;
import com._1c.ring.framework.registry.CommandRegistryException;
import com._1c.ring.framework.registry.IModuleInstance;
import com._1c.ring.framework.registry.InstanceRegistryException;
import com._1c.ring.framework.registry.JavaEnvironment;
import com._1c.ring.framework.registry.LocationResolver;
import com._1c.ring.framework.registry.ModuleId;
import com._1c.ring.framework.registry.ModuleLoader;
import com._1c.ring.framework.registry.ModuleLookupException;
import com._1c.ring.framework.registry.ModuleQuery;
import com._1c.ring.framework.registry.PlatformFileCommandRegistry;
import com._1c.ring.framework.registry.PlatformFileInstanceRegistry;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The README example's caller: finds a module in the command registry, loads it from its jar and runs one of its
 * commands. Usage: RingCaller &lt;module&gt; &lt;subsystem&gt; &lt;command&gt; [--param value ...].
 */
public class RingCaller {

    /** Prints the framework's log lines to standard output. */
    static class ConsoleLogger extends AbstractFrameworkLogger {
        @Override
        protected void doLog(String msg) {
            System.out.println(msg);
        }
    }

    public static void main(String[] args) throws Exception {
        ConsoleLogger logger = new ConsoleLogger();
        // The logger test shows the default level drops info lines, so without this the lines
        // ListCommand logs would not appear.
        logger.setLevel(IFrameworkLogger.Level.INFO);
        try {
            // run's result becomes the exit status; exceptions not caught below propagate out of
            // main.
            System.exit(run(logger, args));
        } catch (CommandFailedException e) {
            System.out.println(e.getMessage());
            System.exit(e.getCode());
        } catch (CommandRegistryException | InstanceRegistryException | ModuleLookupException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }

    private static int run(IFrameworkLogger logger, String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("Usage: RingCaller <module> <subsystem> <command> [--param value ...]");
            return 1;
        }
        // The registry files come from E1C_RING_COMMANDS and E1C_SERVER_INSTANCES.
        JavaEnvironment environment = new JavaEnvironment();
        LocationResolver resolver = new LocationResolver(environment, logger);
        PlatformFileCommandRegistry commands = new PlatformFileCommandRegistry(logger, resolver, environment);
        // Both registries must be initialized before findModule, getModulePath or the command
        // itself uses them.
        commands.initialize((String) null);
        PlatformFileInstanceRegistry instances = new PlatformFileInstanceRegistry(logger, resolver, environment);
        instances.initialize((String) null);

        // Only the name is given and version and architecture stay null, so a module registered in
        // several versions or architectures can raise a ModuleLookupException subtype, which main
        // reports with status 1.
        ModuleId id = commands.findModule(new ModuleQuery(args[0], null, null));
        // try-with-resources closes the module instance after the command has run, and also on the
        // early returns of 1 below.
        try (IModuleInstance moduleInstance = new ModuleLoader(logger).loadModule(id, commands.getModulePath(id))) {
            Module module = moduleInstance.getModule();
            SubSystem subSystem = module.getSubSystem(args[1]);
            // A missing subsystem and a missing command end in the same "Unknown command" message.
            Class<? extends Command<?>> commandClass = subSystem == null ? null : subSystem.getCommand(args[2]);
            if (commandClass == null) {
                System.out.println("Unknown command: " + args[1] + " " + args[2]);
                return 1;
            }
            // Validation comes before construction; the validator test shows it throws
            // IllegalStateException for non-public, non-static or clashing declarations.
            CommandValidator.checkCommand(commandClass);
            // The command class needs a public no-argument constructor.
            Command<?> command = commandClass.getConstructor().newInstance();

            Map<String, Field> params = Command.getNamedParams(commandClass);
            Set<String> given = new HashSet<>();
            // Arguments after the third are read as name/value pairs. With args "m s c --name x
            // --type", i=3 sets --name to x, then i=5 fails 6 < 6, so the trailing --type without
            // a value is silently skipped.
            for (int i = 3; i + 1 < args.length; i += 2) {
                Field field = params.get(args[i]);
                if (field == null) {
                    System.out.println("Unknown parameter: " + args[i]);
                    return 1;
                }
                // No converter is applied here; the raw string is stored in the field.
                field.set(command, args[i + 1]);
                given.add(args[i]);
            }
            // A repeated parameter overwrites the earlier value, and the set only records that a
            // name was given at least once.
            for (Map.Entry<String, Field> param : params.entrySet()) {
                if (param.getValue().getAnnotation(NamedParam.class).required() && !given.contains(param.getKey())) {
                    System.out.println("Missing required parameter: " + param.getKey());
                    return 1;
                }
            }

            Object result = command.execute(new CommandContext(logger, instances, commands, moduleInstance,
                    environment));
            // An Instance result, as add returns, gets a summary line; other non-null results
            // print via toString, and null, as list returns, prints nothing.
            if (result instanceof Instance) {
                Instance instance = (Instance) result;
                System.out.println("Added " + instance.getName() + " (" + instance.getComponent() + ") at "
                        + instance.getRoot());
            } else if (result != null) {
                System.out.println(result);
            }
            return 0;
        }
    }
}
