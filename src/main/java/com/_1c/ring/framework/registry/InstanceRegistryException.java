/*
 * Unchecked base for instance registry errors; RingCaller's main exits with status 1 on it.
 */
package com._1c.ring.framework.registry;

/**
 * Ошибка регистра экземпляров.
 */
public class InstanceRegistryException extends RuntimeException {
	public InstanceRegistryException(String message) {
		super(message);
	}
}
