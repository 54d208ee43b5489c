package com._1c.ring.framework.definition;

/**
 * Ошибка преобразования значения параметра команды.
 */
@SuppressWarnings("serial")
public class ConverterException extends RuntimeException {

    public ConverterException(String message) {
        super(message);
    }
}
