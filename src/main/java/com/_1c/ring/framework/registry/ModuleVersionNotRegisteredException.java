/*
 * Lookup failure for an unregistered version; as a ModuleLookupException it reaches RingCaller's
 * exit-1 handler.
 */
package com._1c.ring.framework.registry;

/**
 * Версия модуля не зарегистрирована.
 */
public final class ModuleVersionNotRegisteredException extends ModuleLookupException {
	public ModuleVersionNotRegisteredException(String message) {
		super(message);
	}
}
