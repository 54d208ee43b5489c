package com._1c.ring.framework.registry;

/**
 * Экземпляра с таким именем нет в регистре.
 */
public final class InstanceNotExistException extends InstanceRegistryException {
	public InstanceNotExistException(String message) {
		super(message);
	}
}
