/*
 * Lookup failure for an unregistered architecture; as a ModuleLookupException it reaches
 * RingCaller's exit-1 handler.
 */
package com._1c.ring.framework.registry;

/**
 * Архитектура модуля не зарегистрирована.
 */
public final class ModuleArchitectureNotRegisteredException extends ModuleLookupException {
	public ModuleArchitectureNotRegisteredException(String message) {
		super(message);
	}
}
