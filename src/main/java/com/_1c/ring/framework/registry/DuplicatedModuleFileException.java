package com._1c.ring.framework.registry;

/**
 * Два модуля регистра команд ссылаются на один и тот же файл.
 */
public final class DuplicatedModuleFileException extends CommandRegistryException {
	private final ModuleId first;
	private final ModuleId second;

	public DuplicatedModuleFileException(String message, ModuleId first, ModuleId second) {
		super(message);
		this.first = first;
		this.second = second;
	}

	public ModuleId getFirst() {
		return first;
	}

	public ModuleId getSecond() {
		return second;
	}
}
