/*
 * Parses dotted numeric version strings into an int array and orders versions part by part as
 * numbers, with a version sorting first when it is a prefix of a longer one. Equality and hashing
 * use only the parsed numbers, while toString returns the text exactly as given.
 */
package com._1c.ring.framework.definition;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com.google.common.base.Strings;

import java.util.Arrays;

/**
 * Версия модуля: числа через точку, например "1.0" или "8.3.10". Сравнивается покомпонентно как числа.
 */
public final class Version implements Comparable<Version>
{
	private final String text;
	private final int[] parts;

	/**
	 * @throws VersionFormatException если строка пустая, равна null или не является версией
	 */
	public static Version valueOf(String text)
	{
		// The regex rejects null, empty, signs, letters, and leading, trailing or doubled dots, so
		// split yields only digit runs.
		if (Strings.isNullOrEmpty(text) || !text.matches("\\d+(\\.\\d+)*"))
		{
			throw new VersionFormatException(IMessagesList.Messages.invalidVersion(text));
		}
		String[] items = text.split("\\.");
		int[] parts = new int[items.length];
		try
		{
			for (int i = 0; i < items.length; ++i)
			{
				parts[i] = Integer.parseInt(items[i]);
			}
		}
		catch (NumberFormatException ex)
		{
			// Digit runs too large for an int, such as 99999999999, pass the regex and are
			// reported here as the same format error.
			throw new VersionFormatException(IMessagesList.Messages.invalidVersion(text));
		}
		return new Version(text, parts);
	}

	private Version(String text, int[] parts)
	{
		this.text = text;
		this.parts = parts;
	}

	@Override
	public int compareTo(Version o)
	{
		for (int i = 0; i < Math.min(parts.length, o.parts.length); ++i)
		{
			int c = Integer.compare(parts[i], o.parts[i]);
			if (c != 0)
			{
				return c;
			}
		}
		// With an equal common prefix the shorter version is smaller, so 1.0 < 1.0.1.
		return Integer.compare(parts.length, o.parts.length);
	}

	@Override
	public boolean equals(Object o)
	{
		// Only the numbers count: "1.01" equals "1.1" even though their toString values differ.
		return o instanceof Version && Arrays.equals(parts, ((Version) o).parts);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(parts);
	}

	@Override
	public String toString()
	{
		return text;
	}

	@Localizable
	interface IMessagesList
	{
		IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

		@DefaultString("Invalid version: \"{0}\".")
		String invalidVersion(String version);
	}
}
