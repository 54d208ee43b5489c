/*
 * Unchecked failure to load a module from its file, carrying the module name; the second
 * constructor also keeps the cause. It is not a ModuleLookupException, so RingCaller's handlers do
 * not catch it.
 */
package com._1c.ring.framework.registry;

/**
 * Модуль не удалось загрузить из его файла.
 */
public final class ModuleLoadException extends RuntimeException {
	private final String name;

	public ModuleLoadException(String message, String name) {
		super(message);
		this.name = name;
	}

	public ModuleLoadException(String message, Throwable cause, String name) {
		super(message, cause);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
