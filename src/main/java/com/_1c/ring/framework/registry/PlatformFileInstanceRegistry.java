package com._1c.ring.framework.registry;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Платформенный файл регистра инстанций.
 * Работает как обычный {@link IInstanceRegistry}, но требует реализации {@link LocationResolver},
 * чтобы получить расположение файла.
 * <p>
 * Класс не является потокобезопасным.
 */
@NotThreadSafe
public class PlatformFileInstanceRegistry extends YamlInstanceRegistry {

    /**
     * Имя переменной окружения E1C_SERVER_INSTANCES.
     * Используется для определения расположения файла регистра инстанций платформы.
     */
    public static final String ENV = "E1C_SERVER_INSTANCES";

    /**
     * Имя файла регистра по умолчанию.
     */
    public final static String DEFAULT_FILE = "server-instances.cfg";

    /**
     * Создание файла регистра инстанций платформы, который нужно будет проинициализировать.
     *
     * @param logger логгер для вывода информации о работе регистра
     * @param resolver устанавливает месторасположение файла для registry. Не может быть null.
     * @param environment окружение, в контектсе которого осущесвляется работа регистра
     */
    public PlatformFileInstanceRegistry(IFrameworkLogger logger, LocationResolver resolver,
            IEnvironment environment) {

        super(logger, environment);

        // The resolver is required because initialize(String) has no other way to find the file.
        Preconditions.checkArgument(resolver != null);

        this.resolver = resolver;
    }

    /**
     * Используйте {@link PlatformFileInstanceRegistry#initialize(String)}.
     */
    @Override
    public void initialize(@Nonnull InputStream input) throws InstanceRegistryException {

        String msg = "method initialize(String) must be used instead of this";

        // Always throws, so loading cannot bypass location resolution.
        throw new UnsupportedOperationException(msg);
    }

    /**
     * Инициализация регистра инстанций.
     *
     * @param location расположение файла регистра, если через аргумент. Может быть null.
     * @throws InstanceRegistryException ошибка во время инициализации регистра инстанций
     */
    public void initialize(@Nullable String location) throws InstanceRegistryException {

        String config = this.resolver.resolve(location, PlatformFileInstanceRegistry.ENV,
                PlatformFileInstanceRegistry.DEFAULT_FILE);

        // A null or empty result means no location was found, so the error names the default file.
        if (Strings.isNullOrEmpty(config)) {

            String msg = IMessagesList.Messages
                    .instanceRegistryNotFound(PlatformFileInstanceRegistry.DEFAULT_FILE);

            throw new InstanceRegistryConfigNotFoundException(msg, PlatformFileInstanceRegistry.DEFAULT_FILE);
        }

        this.logger.debug("Instances registry configuration file = " + config);

        this.configFile = new File(config);

        // Unlike the command registry, a missing file is not an error here, because openConfig
        // supplies an empty stream instead.
        super.init(openConfig(this.configFile));
    }

    /**
     * Расположение файла регистра на диске
     */
    public File getConfigFile() {

        return this.configFile;
    }

    @Override
    public void write() throws InstanceRegistryStoreException {

        // PrivilegedAction.run declares no checked exceptions. The open failure is therefore
        // turned into CantWriteInstanceRegistryFileException inside the action, and it leaves
        // doPrivileged without a PrivilegedActionException wrapper.
        OutputStream out = AccessController.doPrivileged((PrivilegedAction<OutputStream>) () -> {

            try {

                // Creates the file if it is absent and truncates an existing one, so the whole
                // registry is rewritten. initialize(String) must run first so that configFile is
                // set.
                return new FileOutputStream(this.configFile);
            } catch (FileNotFoundException ex) {

                this.logger.debug(ex.getMessage());
                this.logger.stack(ex);

                String message = IMessagesList.Messages.cantWriteRegistry(this.configFile);

                throw new CantWriteInstanceRegistryFileException(message, this.configFile);
            }
        });

        write(out);
    }

    /**
     * A missing path or a path that is not a regular file gives an empty stream instead of an
     * error. A later write() then creates the file.
     */
    private InputStream openConfig(final File f) {

        try {
            return AccessController.doPrivileged((PrivilegedExceptionAction<InputStream>) () -> {

                if (f.isFile() && f.exists()) {
                    return new FileInputStream(f);
                }

                return new ByteArrayInputStream(new byte[0]);
            });
        } catch (PrivilegedActionException pe) {

            // The only checked exception the action can throw comes from the FileInputStream
            // constructor.
            Throwable ex = pe.getCause();

            this.logger.debug(ex.getMessage());
            this.logger.stack(ex);

            String fileName = f.getPath();

            throw new InstanceRegistryConfigNotFoundException(IMessagesList.Messages
                    .instanceRegistryNotFound(fileName), fileName);
        }
    }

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

        @DefaultString("Instance registry file {0} is not found.")
        String instanceRegistryNotFound(String fileName);

        @DefaultString("Cannot write instance registry to file {0}.")
        String cantWriteRegistry(File registryFile);
    }
}
