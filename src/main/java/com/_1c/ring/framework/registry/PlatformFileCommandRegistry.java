package com._1c.ring.framework.registry;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.annotation.Nullable;

/**
 * Платформенный файл регистра команд.
 * Работает как обычный {@link ICommandRegistry}, но требует реализации {@link LocationResolver},
 * чтобы получить расположение файла.
 */
public class PlatformFileCommandRegistry extends YamlCommandRegistry {

    /**
     * Имя переменной окружения E1C_RING_COMMANDS.
     * Используется для определения расположения файла регистра команд платформы.
     */
    public static final String ENV = "E1C_RING_COMMANDS";

    /**
     * Имя файла регистра по умолчанию.
     */
    public final static String DEFAULT_FILE = "ring-commands.cfg";

    /**
     * Создание файла регистра команд платформы, который нужно будет проинициализировать.
     *
     * @param logger логгер для вывода информации о работе регистра
     * @param resolver устанавливает месторасположение файла для registry. Не может быть null.
     * @param environment окружение, в контектсе которого осущесвляется работа регистра
     */
    public PlatformFileCommandRegistry(IFrameworkLogger logger, LocationResolver resolver, IEnvironment environment) {

        super(logger, environment);

        // The resolver is required because initialize(String) has no other way to find the file,
        // so a null resolver fails here and not at first use.
        Preconditions.checkArgument(resolver != null);

        this.resolver = resolver;
    }

    /**
     * Используйте {@link PlatformFileCommandRegistry#initialize(String)}.
     */
    @Override
    public void initialize(@Nullable InputStream input) throws CommandRegistryException {

        // This overload always throws, so callers cannot skip location resolution. The class loads
        // its file through super.init instead.
        String msg = "method initialize(String) must be used instead of this";

        throw new UnsupportedOperationException(msg);
    }

    /**
     * Инициализация регистра команд.
     *
     * @param location расположение файла регистра, если через аргумент. Может быть null.
     * @throws CommandRegistryException ошибка во время инициализации регистра команд.
     */
    public void initialize(@Nullable String location) throws CommandRegistryException {

        // The explicit location, the E1C_RING_COMMANDS variable name and the default file name all
        // go to the resolver, and the resolver decides which of them wins.
        String config = this.resolver.resolve(location, PlatformFileCommandRegistry.ENV,
                PlatformFileCommandRegistry.DEFAULT_FILE);

        // A null or empty result means no location was found. The error names the default file
        // because there is no resolved path to report.
        if (Strings.isNullOrEmpty(config)) {

            String msg = IMessagesList.Messages
                    .commandRegistryNotFound(PlatformFileCommandRegistry.DEFAULT_FILE);

            throw new CommandRegistryConfigNotFoundException(msg, PlatformFileCommandRegistry.DEFAULT_FILE);
        }

        this.configFile = new File(config);

        // A missing file yields absent, so init receives null and the registry becomes initialized
        // but empty.
        super.init(openConfig(this.configFile).orNull());
    }

    /**
     * Расположение файла регистра на диске
     */
    public File getConfigFile() {

        return this.configFile;
    }

    /**
     * Opens the file inside doPrivileged. A missing path only logs a warning and returns absent. A
     * path that exists but is not a regular file, such as a directory, throws the not-found
     * exception.
     */
    private Optional<? extends InputStream> openConfig(final File f) {

        final String fileName = f.getPath();
        final String msg = IMessagesList.Messages.commandRegistryNotFound(fileName);

        try {

            return AccessController.doPrivileged(
                    (PrivilegedExceptionAction<Optional<? extends InputStream>>) () -> {

                        if (f.exists()) {

                            if (f.isFile()) {
                                return Optional.of(new FileInputStream(f));
                            }

                            throw new CommandRegistryConfigNotFoundException(msg, fileName);
                        }

                        this.logger.warn(IMessagesList.Messages.commandRegistryNotFound(f.getPath()));

                        return Optional.absent();
                    });
        } catch (PrivilegedActionException pe) {

            Throwable ex = pe.getCause();

            // A not-found exception that arrives wrapped is passed on unchanged. Any other
            // failure, such as a FileInputStream error, is logged and reported as not found for
            // the same path.
            if (ex instanceof CommandRegistryConfigNotFoundException) {
                throw (CommandRegistryConfigNotFoundException) ex;
            }

            this.logger.debug(ex.getMessage());
            this.logger.stack(ex);

            throw new CommandRegistryConfigNotFoundException(msg, fileName);
        }
    }

    /**
     * Set by initialize(String) and null until then.
     */
    private File configFile;

    private LocationResolver resolver;

    /**
     * Сообщения класса.
     */
    @Localizable
    interface IMessagesList {

        /**
         * @see IMessagesList
         */
        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Command registry file {0} is not found or cannot be read.")
        String commandRegistryNotFound(String fileName);
    }
}
