package com._1c.ring.framework.registry;

/**
 * Неверный формат файла регистра экземпляров.
 */
public final class InstanceRegistryFormatException extends InstanceRegistryException {
	public InstanceRegistryFormatException(String message) {
		super(message);
	}
}
