package com._1c.ring.framework.registry;

/**
 * Неверный формат файла регистра команд.
 */
public final class CommandRegistryFormatException extends CommandRegistryException {
	public CommandRegistryFormatException(String message) {
		super(message);
	}
}
