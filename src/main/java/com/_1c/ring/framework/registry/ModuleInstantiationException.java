/*
 * Unchecked wrapper for a failure to create or initialize a module class, keeping the cause plus
 * the module name and class. Its message comes from the cause alone, and RingCaller's handlers do
 * not catch it because it is not a registry or lookup exception.
 */
package com._1c.ring.framework.registry;

/**
 * Не удалось создать или инициализировать экземпляр класса модуля.
 */
public final class ModuleInstantiationException extends RuntimeException {
	private final String name;
	private final Class<?> moduleClass;

	public ModuleInstantiationException(Throwable cause, String name, Class<?> moduleClass) {
		super(cause);
		this.name = name;
		this.moduleClass = moduleClass;
	}

	public String getName() {
		return name;
	}

	public Class<?> getModuleClass() {
		return moduleClass;
	}
}
