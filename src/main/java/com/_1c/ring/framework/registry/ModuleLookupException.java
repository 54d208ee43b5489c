package com._1c.ring.framework.registry;

/**
 * Модуль не найден в регистре команд по запросу.
 */
public class ModuleLookupException extends RuntimeException {
	public ModuleLookupException(String message) {
		super(message);
	}
}
