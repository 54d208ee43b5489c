/*
 * Read-failure subtype of InstanceRegistryException, caught wherever the base type is handled.
 */
package com._1c.ring.framework.registry;

/**
 * Ошибка чтения регистра экземпляров.
 */
public final class InstanceRegistryReadException extends InstanceRegistryException {
	public InstanceRegistryReadException(String message) {
		super(message);
	}
}
