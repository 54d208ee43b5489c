/*
 * Carries everything a command needs during execution: the logger, the instance and command
 * registries, the module instance and the environment. These five are fixed at construction and
 * must be non-null. The target Instance and the map of subsystem IDs are mutable and may be filled
 * in after construction, before or during execution.
 */
package com._1c.ring.framework.definition;

import com._1c.ring.framework.registry.ICommandRegistry;
import com._1c.ring.framework.registry.IEnvironment;
import com._1c.ring.framework.registry.IInstanceRegistry;
import com._1c.ring.framework.registry.IModuleInstance;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Контекст исполнения команды
 */
@ParametersAreNonnullByDefault
public class CommandContext {

    private final IFrameworkLogger logger;
    private final IInstanceRegistry instanceRegistry;
    private final ICommandRegistry commandRegistry;
    private final IEnvironment environment;
    private final IModuleInstance moduleInstance;
    /**
     * Stays null until setInstance is called, so getInstance may return null.
     */
    private Instance instance;
    /**
     * Starts empty and is exposed directly by getSubSystemIds, so callers fill it through the
     * returned map.
     */
    private Map<String, String> subSystemIds = new HashMap<String, String>();

    /**
     * Конструктор контекста исполнения команды.
     */
    public CommandContext(IFrameworkLogger logger, IInstanceRegistry instanceRegistry,
            ICommandRegistry commandRegistry, IModuleInstance moduleInstance, IEnvironment environment) {
        // Each null dependency is rejected with IllegalArgumentException before any field is
        // assigned.
        Preconditions.checkArgument(logger != null, "logger must not be null");
        Preconditions.checkArgument(instanceRegistry != null, "instanceRegistry must not be null");
        Preconditions.checkArgument(commandRegistry != null, "commandRegistry must not be null");
        Preconditions.checkArgument(moduleInstance != null, "moduleInstance must not be null");
        Preconditions.checkArgument(environment != null, "environment must not be null");
        this.logger = logger;
        this.instanceRegistry = instanceRegistry;
        this.commandRegistry = commandRegistry;
        this.moduleInstance = moduleInstance;
        this.environment = environment;
    }

    @Nonnull
    public IFrameworkLogger getLogger() {
        return logger;
    }

    public Instance getInstance() {
        return instance;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    /**
     * @return IDs of subsystems of framework instance
     */
    public Map<String, String> getSubSystemIds() {
        // Returns the live map, so changes made through it are visible to every user of this
        // context.
        return subSystemIds;
    }
    
    @Nonnull
    public IInstanceRegistry getInstanceRegistry() {
        return instanceRegistry;
    }

    @Nonnull
    public ICommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    @Nonnull
    public IModuleInstance getModuleInstance() {
        return moduleInstance;
    }

    @Nonnull
    public IEnvironment getEnvironment() {
        return environment;
    }

}
