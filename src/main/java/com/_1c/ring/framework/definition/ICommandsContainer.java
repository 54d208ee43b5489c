/*
 * Lookup contract for commands and subsystems by name, each also available as a map sorted by
 * name.
 */
package com._1c.ring.framework.definition;

import java.util.SortedMap;

public interface ICommandsContainer {

    SortedMap<String, Class<? extends Command<?>>> getCommands();

    Class<? extends Command<?>> getCommand(String commandName);

    SortedMap<String, SubSystem> getSubSystems();

    SubSystem getSubSystem(String subSystemName);

}
