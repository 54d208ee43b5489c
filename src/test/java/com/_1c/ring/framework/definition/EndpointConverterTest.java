/*
 * Checks that EndpointConverter parses host:port into an InetSocketAddress and throws
 * ConverterException with specific messages for bad input.
 */
package com._1c.ring.framework.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

class EndpointConverterTest {

    private final EndpointConverter converter = new EndpointConverter();

    @Test
    void parsesHostAndPort() {
        InetSocketAddress address = converter.convert("db:5432");
        assertEquals("db", address.getHostString());
        assertEquals(5432, address.getPort());
    }

    @Test
    void rejectsMissingPortBadPortAndBadFormat() {
        assertEquals("Invalid network address: \"db\". Use the following format: \"host:port\".",
                assertThrows(ConverterException.class, () -> converter.convert("db")).getMessage());
        // An empty port, a port above 65535 and a non-numeric port all fail; only the
        // missing-colon and out-of-range cases check the exact text.
        assertThrows(ConverterException.class, () -> converter.convert("db:"));
        assertEquals("Invalid network port number: \"70000\".",
                assertThrows(ConverterException.class, () -> converter.convert("db:70000")).getMessage());
        assertThrows(ConverterException.class, () -> converter.convert("db:http"));
    }
}
