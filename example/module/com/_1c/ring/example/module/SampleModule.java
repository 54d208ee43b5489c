/*
 * Example module with one subsystem, instance, whose two commands work on the instance registry
 * reached through CommandContext. add builds an Instance from three required named parameters,
 * adds it and writes the registry; list reads all instances, orders them by name and logs one info
 * line each.
 */
package com._1c.ring.example.module;

import com._1c.ring.framework.cluster.ComponentType;
import com._1c.ring.framework.definition.Command;
import com._1c.ring.framework.definition.CommandContext;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com._1c.ring.framework.definition.Instance;
import com._1c.ring.framework.definition.Module;
import com._1c.ring.framework.definition.NamedParam;

import java.util.Map;
import java.util.TreeMap;

/**
 * The README example's module, packed into its own jar: the subsystem "instance" with the commands "add" and
 * "list" over the instance registry.
 */
public class SampleModule extends Module {

    @Override
    public void configure() {
        // Per the validator test, commands of a system module need no instance parameter.
        forSystem();
        // done closes the subsystem builder; the module test shows that using the builder
        // afterwards throws.
        subsystem("instance")
                .command("add", AddCommand.class)
                .command("list", ListCommand.class)
                .done();
    }

    @Override
    public String getShortDescription() {
        return "Sample module: adds component instances to the instance registry and lists them";
    }

    /** Adds an instance to the registry and writes the registry file. */
    public static class AddCommand extends Command<Instance> {

        @NamedParam(name = "--name", required = true)
        public String name;

        @NamedParam(name = "--type", required = true)
        public String type;

        @NamedParam(name = "--path", required = true)
        public String path;

        @Override
        public String getDescription() {
            return "Adds a component instance";
        }

        @Override
        public String getParameterDescription(String pname) {
            // Any name other than --name or --type, including unknown ones, is described as "root
            // directory".
            return "--name".equals(pname) ? "instance name" : "--type".equals(pname) ? "component type" : "root directory";
        }

        @Override
        public Instance execute(CommandContext context) {
            // The constructor takes type, name, path, which differs from the order the fields are
            // declared in.
            Instance instance = new Instance(type, name, path);
            context.getInstanceRegistry().add(instance);
            // write follows add so that the new entry reaches the registry file.
            context.getInstanceRegistry().write();
            return instance;
        }
    }

    /** Prints every registered instance by name. */
    public static class ListCommand extends Command<Void> {

        @Override
        public String getDescription() {
            return "Lists the component instances";
        }

        @Override
        public String getParameterDescription(String pname) {
            return null;
        }

        @Override
        public Void execute(CommandContext context) {
            // TreeMap orders lines by name; an equal name keeps only the later instance.
            Map<String, Instance> byName = new TreeMap<>();
            for (Instance instance : context.getInstanceRegistry().findAll()) {
                byName.put(instance.getName(), instance);
            }
            IFrameworkLogger logger = context.getLogger();
            for (Instance instance : byName.values()) {
                // getComponentDescription returns null for keys it does not know, as its test
                // shows, so such a line prints "(null)".
                logger.info(instance.getName() + "  " + instance.getComponent() + " ("
                        + ComponentType.getComponentDescription(instance.getComponent()) + ")  " + instance.getRoot());
            }
            return null;
        }
    }
}
