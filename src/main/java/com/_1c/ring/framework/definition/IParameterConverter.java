/*
 * Converts a parameter's string value into a typed, non-null value, or throws ConverterException.
 */
package com._1c.ring.framework.definition;

import javax.annotation.Nonnull;

public interface IParameterConverter<T> {
    @Nonnull
    T convert(@Nonnull String value) throws ConverterException;
}
