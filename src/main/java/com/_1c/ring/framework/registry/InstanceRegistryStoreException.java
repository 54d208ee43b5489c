/*
 * Write-failure subtype of InstanceRegistryException; unlike the read subtype it is not final and
 * can be extended.
 */
package com._1c.ring.framework.registry;

/**
 * Ошибка записи регистра экземпляров.
 */
public class InstanceRegistryStoreException extends InstanceRegistryException {
	public InstanceRegistryStoreException(String message) {
		super(message);
	}
}
