package com._1c.ring.framework.registry;

/**
 * Зарегистрировано несколько версий модуля, нужно указать версию.
 */
public final class ModuleVersionRequiredException extends ModuleLookupException {
	public ModuleVersionRequiredException(String message) {
		super(message);
	}
}
