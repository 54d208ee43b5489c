package com._1c.ring.framework.registry;

/**
 * Модуль с одним и тем же идентификатором указан в регистре команд несколько раз.
 */
public final class DuplicatedModuleException extends CommandRegistryException {
	private final ModuleId moduleId;

	public DuplicatedModuleException(String message, ModuleId moduleId) {
		super(message);
		this.moduleId = moduleId;
	}

	public ModuleId getModuleId() {
		return moduleId;
	}
}
