package com._1c.ring.framework.registry;

/**
 * Модуль с таким именем не зарегистрирован.
 */
public final class ModuleNotRegisteredException extends ModuleLookupException {
	public ModuleNotRegisteredException(String message) {
		super(message);
	}
}
