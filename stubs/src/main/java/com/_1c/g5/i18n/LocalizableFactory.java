// Stand-in for the maker's i18n library, which no registry serves: only what the framework calls.
package com._1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Creates a {@link Localizable} interface whose methods return their {@link DefaultString}
 * pattern formatted with the call's arguments.
 */
public final class LocalizableFactory {

    public static <T> T create(Class<T> messages) {
        Object proxy = Proxy.newProxyInstance(messages.getClassLoader(), new Class<?>[]{messages},
                (self, method, args) -> MessageFormat.format(method.getAnnotation(DefaultString.class).value(), args));
        return messages.cast(proxy);
    }

    private LocalizableFactory() {
    }
}
