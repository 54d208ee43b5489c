/*
 * Unchecked base for command registry errors; RingCaller's main exits with status 1 on it.
 */
package com._1c.ring.framework.registry;

/**
 * Ошибка регистра команд.
 */
public class CommandRegistryException extends RuntimeException {
	public CommandRegistryException(String message) {
		super(message);
	}
}
