package com._1c.ring.framework.registry;

/**
 * Зарегистрировано несколько архитектур модуля, нужно указать архитектуру.
 */
public final class ModuleArchitectureRequiredException extends ModuleLookupException {
	public ModuleArchitectureRequiredException(String message) {
		super(message);
	}
}
