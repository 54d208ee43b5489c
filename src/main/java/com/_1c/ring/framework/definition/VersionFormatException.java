package com._1c.ring.framework.definition;

/**
 * Исключение, которое выбрасывается если версия имеет неправильный формат.
 */
@SuppressWarnings("serial")
public final class VersionFormatException extends RuntimeException
{
	/**
	 * Unchecked, so callers that parse versions need not declare it.
	 */
	public VersionFormatException(String message)
	{
		super(message);
	}
}
