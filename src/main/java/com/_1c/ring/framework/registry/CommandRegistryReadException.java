/*
 * Read-failure subtype of CommandRegistryException, caught wherever the base type is handled.
 */
package com._1c.ring.framework.registry;

/**
 * Ошибка чтения регистра команд.
 */
public final class CommandRegistryReadException extends CommandRegistryException {
	public CommandRegistryReadException(String message) {
		super(message);
	}
}
