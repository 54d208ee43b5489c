package com._1c.ring.framework.registry;

/**
 * Экземпляр с таким именем уже есть в регистре.
 */
public final class InstanceAlreadyExistsException extends InstanceRegistryException {
	public InstanceAlreadyExistsException(String message) {
		super(message);
	}
}
