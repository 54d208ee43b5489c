package com._1c.ring.framework.registry;

import java.io.File;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Read-side lookup of registered modules by ModuleId. A module that cannot be resolved is reported
 * through ModuleLookupException rather than as null.
 */
public interface ICommandRegistry {
	/**
	 * Returns a set of modules registered in the registry.
	 *
	 * @return A set of {@link ModuleId} or an empty set if there are no registered modules.
	 * */
	@Nonnull
	Set<ModuleId> getModules();

	/**
	 * Find a module in the registry by name or name and version criteria.
	 * @param query A {@linkplain ModuleQuery}
	 * @return Module found
	 * @throws ModuleLookupException
	 */
	@Nonnull
	ModuleId findModule(@Nonnull ModuleQuery query) throws ModuleLookupException;

	/**
	 * Returns fully qualified file name of the module specified with {@linkplain ModuleId}.
	 * @param moduleId A {@link ModuleId} of module being searched.
	 * @return The module file.
	 */
	@Nonnull
	File getModulePath(ModuleId moduleId) throws ModuleLookupException;
}
