/*
 * Converts a "host:port" command parameter into an unresolved InetSocketAddress. Malformed input
 * is reported through ConverterException with localized messages from the nested IMessagesList,
 * while null or empty input fails the precondition with IllegalArgumentException.
 */
package com._1c.ring.framework.definition;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.net.InetSocketAddress;

import javax.annotation.Nonnull;

public class EndpointConverter implements IParameterConverter<InetSocketAddress> {

    @Nonnull
    @Override
    public InetSocketAddress convert(@Nonnull String value) throws ConverterException {

        Preconditions.checkArgument(!Strings.isNullOrEmpty(value),
                "server config must not be null or empty"
        );
        String invalidMsg = IMessagesList.Messages.endpoint_invalid(value);
        // Splitting at most once keeps everything after the first colon as the port, so "a:b:1"
        // yields port text "b:1", which then fails numeric parsing.
        String[] address = value.split(":", 2);
        if (address.length != 2) {
            throw new ConverterException(invalidMsg);
        }
        String host = address[0];
        String portStr = address[1];
        // Rejects inputs such as ":80" or "host:" where one side is empty.
        if (Strings.isNullOrEmpty(host) || Strings.isNullOrEmpty(portStr)) {
            throw new ConverterException(invalidMsg);
        }
        int port = validateAndGetPort(portStr);
        // createUnresolved performs no DNS lookup, so an unknown host is not detected here.
        return InetSocketAddress.createUnresolved(host, port);
    }

    protected int validateAndGetPort(@Nonnull String portStr) {
        String invalidMsg = IMessagesList.Messages.endpoint_port_invalid(portStr);
        try {
            int port = Integer.parseInt(portStr);
            // Accepts 0 to 65535 inclusive; "70000", "-1" and non-numeric text all raise the same
            // port message.
            if (port < 0 || port > 65535) {
                throw new ConverterException(invalidMsg);
            }
            return port;
        } catch (NumberFormatException e) {
            throw new ConverterException(invalidMsg);
        }
    }

    @Localizable
    interface IMessagesList {

        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Invalid network address: \"{0}\". Use the following format: \"host:port\".")
        String endpoint_invalid(String endpoint);

        @DefaultString("Invalid network port number: \"{0}\".")
        String endpoint_port_invalid(String port);
    }
}
