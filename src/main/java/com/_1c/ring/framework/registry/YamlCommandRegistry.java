/*
 * Loads a command registry from a YAML map of module names to lists of entries with version, arch
 * and file attributes, and answers lookups of modules and their files. init reads the stream once,
 * and parseConfiguration checks each entry and stores it in a two-way map from ModuleId to file
 * path, refusing a repeated id or a repeated file. findModule narrows the entries by name, then
 * version, then architecture, filling in an omitted version or architecture only when exactly one
 * choice is left. getModulePath repeats that narrowing for a fully given id and returns the stored
 * path as a File. Of the lookups, only getModules checks that init has run; the others just see an
 * empty map before it.
 */
package com._1c.ring.framework.registry;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.ring.framework.definition.Architecture;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com._1c.ring.framework.definition.Version;
import com._1c.ring.framework.definition.VersionFormatException;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.WillClose;
import javax.annotation.concurrent.NotThreadSafe;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Базовая реализация регистра команд в формате YAML.
 */
@NotThreadSafe
public class YamlCommandRegistry implements ICommandRegistry {

    /**
     * Builds the list of available versions for the version-required message; a null element is
     * printed as "null" instead of failing the join.
     */
    private static Joiner COMMA_JOINER = Joiner.on(", ").useForNull("null");

    /**
     * Создание регистра, который нужно будет проинициализировать.
     *
     * @param logger логгер для вывода информации о работе регистра
     * @param environment окружение, в контектсе которого осущесвляется работа регистра
     */
    public YamlCommandRegistry(IFrameworkLogger logger, IEnvironment environment) {

        // Both dependencies are checked at construction, so every later method may use them
        // without null checks.
        Preconditions.checkArgument(logger != null, "logger");
        Preconditions.checkArgument(environment != null, "environment must not be null");

        this.logger = logger;
        this.environment = environment;
    }

    @Nonnull
    @Override
    public Set<ModuleId> getModules() {

        // Throws IllegalStateException before init; the result is a new set, so changing it does
        // not touch the registry.
        Preconditions.checkState(this.initialized, "not initialized");

        return new HashSet<>(this.modules.keySet());
    }

    @Nonnull
    @Override
    public ModuleId findModule(@Nonnull ModuleQuery query) {

        // Works on the key set directly, so before init the map is empty and the call ends in
        // ModuleNotRegisteredException.
        Collection<ModuleId> all = this.modules.keySet();

        String name = query.getName();
        // The filtered Guava view is copied into a list so the later filters and transforms run
        // over a fixed collection.
        List<ModuleId> byName = new ArrayList<>(Collections2.filter(all, ModuleId.withName(name)));

        if (byName.isEmpty()) {
            throw new ModuleNotRegisteredException(IMessagesList.Messages.moduleNotRegistered(name));
        }

        Version version;

        if (query.getVersion() == null) {

            // Gathers the distinct versions of all entries with this name. For entries 1.0/x86,
            // 1.0/x64 and 2.0/x64 the set is {1.0, 2.0}, so the query must name a version; with
            // only 1.0 entries, 1.0 is chosen.
            Set<Version> distinctVersions = new HashSet<>(Lists.transform(byName, ModuleId.GET_VERSION));

            if (distinctVersions.size() != 1) {

                List<Version> toPrint = new ArrayList<>(distinctVersions);

                // Sorting gives the message a stable order, for example "1.0, 2.0", whatever the
                // hash set order was.
                Collections.sort(toPrint);

                String msg = IMessagesList.Messages.moduleVersionRequired(name, COMMA_JOINER.join(toPrint));

                throw new ModuleVersionRequiredException(msg);
            }

            version = distinctVersions.iterator().next();
        } else {
            version = query.getVersion();
        }

        // An explicitly given version that no entry has ends here with
        // ModuleVersionNotRegisteredException.
        List<ModuleId> byNameVersion = new ArrayList<>(Collections2.filter(byName, ModuleId.withVersion(version)));

        if (byNameVersion.isEmpty()) {

            throw new ModuleVersionNotRegisteredException(IMessagesList.Messages.moduleVersionNotRegistered(name,
                    version));
        }

        Architecture arch;

        if (query.getArchitecture() == null) {

            // Same rule for architecture: for version 1.0 registered for both x86 and x64, a query
            // without an architecture is rejected with ModuleArchitectureRequiredException.
            Set<Architecture> distinctArchs = new HashSet<>(Lists.transform(byNameVersion,
                    ModuleId.GET_ARCHITECTURE));

            if (distinctArchs.size() != 1) {

                throw new ModuleArchitectureRequiredException(IMessagesList.Messages.moduleArchRequired(name,
                        version));
            }

            arch = distinctArchs.iterator().next();
        } else {
            arch = query.getArchitecture();
        }

        // Takes the first entry matching the architecture, or null if none does.
        ModuleId moduleId = Iterables.tryFind(byNameVersion, ModuleId.forArchitecture(arch)).orNull();

        if (moduleId == null) {

            throw new ModuleArchitectureNotRegisteredException(IMessagesList.Messages.moduleArchNotRegistered(name,
                    version, arch));
        }

        return moduleId;
    }

    @Nonnull
    @Override
    public File getModulePath(ModuleId moduleId) {

        // Unlike findModule, nothing is inferred here; the separate name, version and architecture
        // steps only decide which not-registered exception is thrown.
        Collection<ModuleId> all = this.modules.keySet();

        // Найдем все модули с данным именем

        String name = moduleId.getName();
        Collection<ModuleId> byName = Collections2.filter(all, ModuleId.withName(name));

        if (byName.isEmpty()) {

            throw new ModuleNotRegisteredException(IMessagesList.Messages.moduleNotRegistered(name));
        }

        // Найдем все модули с версией

        Version version = moduleId.getVersion();
        Collection<ModuleId> byNameVersion = Collections2.filter(byName, ModuleId.withVersion(version));

        if (byNameVersion.isEmpty()) {

            throw new ModuleVersionNotRegisteredException(IMessagesList.Messages.moduleVersionNotRegistered(name,
                    version));
        }

        // Вернём модуль с архитектурой

        Architecture arch = moduleId.getArchitecture();
        Collection<ModuleId> forArch = new ArrayList<>(Collections2.filter(byNameVersion,
                ModuleId.forArchitecture(arch)));

        // Zero matches are reported as an unregistered architecture, because name and version were
        // already found above.
        if (forArch.size() != 1) {

            throw new ModuleArchitectureNotRegisteredException(IMessagesList.Messages.moduleArchNotRegistered(name,
                    version, arch));
        }

        ModuleId id = forArch.iterator().next();

        // The stored path string is wrapped as given, so a relative path stays relative.
        return new File(this.modules.get(id));
    }

    /**
     * Инициализация регистра из потока с YAML-конфигурацией. Поток закрывается.
     */
    public void initialize(@Nullable @WillClose InputStream input) throws CommandRegistryException {

        // Public entry point for plain streams; subclasses that locate their own file override it
        // to refuse the call.
        init(input);
    }

    /**
     * Загрузка регистра из потока для дочерних классов. Повторная инициализация ничего не делает,
     * null-поток даёт пустой регистр. Поток закрывается.
     */
    @SuppressWarnings("unchecked")
    protected void init(@WillClose InputStream input) throws CommandRegistryException {

        // A second call keeps the registry from the first successful load and reads nothing from
        // the new stream.
        if (this.initialized) {
            return;
        }

        // A null stream marks the registry as loaded and empty, so later lookups report modules as
        // not registered.
        if (input == null) {

            this.initialized = true;

            return;
        }

        try {
            try {

                Yaml yaml = new Yaml();
                // An empty YAML document loads as null, which also leaves an empty but initialized
                // registry.
                Object rawData = yaml.load(input);

                if (rawData != null) {

                    // The cast is unchecked: a wrong top-level type fails here, and wrong nested
                    // types fail later inside parseConfiguration; both throw ClassCastException,
                    // which the outer catch handles.
                    Map<String, List<Map<String, String>>> data = (Map<String, List<Map<String, String>>>) rawData;

                    parseConfiguration(data);
                }

                // Set only after parsing finishes, so an exception from parseConfiguration leaves
                // the flag false.
                this.initialized = true;
            } finally {
                // Closing in finally happens before the catch blocks run, so the stream is closed
                // whether parsing succeeds or fails.
                input.close();
            }
        } catch (ClassCastException | YAMLException ex) {

            this.logger.debug(ex.getMessage());

            this.logger.stack(ex);

            // Format details go only to the debug log; the caller gets a generic localized
            // message.
            throw new CommandRegistryFormatException(IMessagesList.Messages.invalidRegistryFormat());
        } catch (IOException ex) {

            // Covers read errors from the YAML loader and errors from close.
            this.logger.stack(ex);

            throw new CommandRegistryReadException(
                    IMessagesList.Messages.cantReadCommandRegistry(ex.getMessage()));
        }
    }

    /**
     * Bad names, missing lists, empty entries and entries with bad attributes are skipped with a
     * warning, while a repeated module or file aborts the whole load.
     */
    private void parseConfiguration(Map<String, List<Map<String, String>>> data) {

        for (Map.Entry<String, List<Map<String, String>>> e : data.entrySet()) {

            String moduleName = parseModuleName(e.getKey());

            if (moduleName == null) {
                continue;
            }

            List<Map<String, String>> moduleDefs = e.getValue();

            // A key written with no value, such as "tool:", gives a null list here.
            if (moduleDefs == null) {

                this.logger.warn(IMessagesList.Messages.invalidModuleDef(moduleName));

                continue;
            }

            for (Map<String, String> attrs : moduleDefs) {

                if (attrs == null) {

                    this.logger.warn(IMessagesList.Messages.invalidModuleDef(moduleName));

                    continue;
                }

                // All three attributes are parsed before the check so that each missing or bad one
                // gets its own warning.
                Version version = parseVersion(moduleName, attrs);
                Architecture architecture = parseArchitecture(moduleName, attrs);
                String file = parseFile(moduleName, attrs);

                if (version == null || architecture == null || file == null) {
                    continue;
                }

                ModuleId moduleId = new ModuleId(moduleName, version, architecture);

                // Фильтрация дубликатов файла
                ModuleId first = findByFile(file);

                // Must run before put: a HashBiMap rejects a value already bound to another key
                // with IllegalArgumentException, so this check turns that case into
                // DuplicatedModuleFileException naming the first owner.
                if (first != null) {

                    String msg = IMessagesList.Messages.duplicateModuleFile(first, moduleId, file);

                    throw new DuplicatedModuleFileException(msg, first, moduleId);
                }

                // Фильтрация дубликатов модуля
                if (this.modules.put(moduleId, file) != null) {

                    throw new DuplicatedModuleException(IMessagesList.Messages.duplicateModule(moduleId),
                            moduleId);
                }
            }
        }
    }

    private ModuleId findByFile(String file) {

        // The inverse view looks up the module by file path without scanning all entries.
        return this.modules.inverse().get(file);
    }

    private String parseModuleName(String rawName) {

        // Names are matched in lower case after trimming, so " Foo-1 " and "foo-1" are the same
        // module.
        String name = rawName.trim().toLowerCase();

        if (name.isEmpty()) {
            return null;
        }

        CharMatcher startsWith = CharMatcher.inRange('a', 'z');
        CharMatcher accepted = startsWith.or(CharMatcher.inRange('0', '9')).or(CharMatcher.anyOf("-_"));

        // The first character must be a letter and the rest letters, digits, '-' or '_':
        // "my_mod-2" passes, "1tool" and "a.b" are rejected.
        if (startsWith.indexIn(name) != 0 || !accepted.matchesAllOf(name)) {

            this.logger.warn(IMessagesList.Messages.invalidModuleName(name));

            return null;
        }

        return name;
    }

    private Version parseVersion(String moduleName, Map<String, String> attrs) {

        String versionString = attrs.get("version");

        try {
            // A version that does not parse is logged and turned into null, which makes the caller
            // skip the entry.
            return Version.valueOf(versionString);
        } catch (VersionFormatException ex) {

            this.logger.debug(ex.getMessage());
            this.logger.stack(ex);

            this.logger.warn(IMessagesList.Messages.invalidVersion(moduleName, versionString));

            return null;
        }
    }

    private Architecture parseArchitecture(String moduleName, Map<String, String> attrs) {

        String archString = attrs.get("arch");

        // A missing or empty arch, or a name unknown to Architecture.findByName, falls through to
        // the same warning with the raw value.
        if (!Strings.isNullOrEmpty(archString)) {

            Architecture architecture = Architecture.findByName(archString);

            if (architecture != null) {
                return architecture;
            }
        }

        this.logger.warn(IMessagesList.Messages.invalidArch(moduleName, archString));

        return null;
    }

    private String parseFile(String moduleName, Map<String, String> attrs) {

        String file = attrs.get("file");

        // Only presence is checked; the path is not tested for existence at load time.
        if (Strings.isNullOrEmpty(file)) {

            this.logger.warn(IMessagesList.Messages.invalidLocation(moduleName, file));

            return null;
        }

        return file;
    }

    /**
     * Сообщения класса.
     */
    @Localizable
    interface IMessagesList {

        /**
         * @see IMessagesList
         */
        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Cannot initialize module, module name: \"{0}\", module path: {1}.")
        String cantInitModule(String moduleName, String modulePath);

        @DefaultString("Cannot read command registry: {0}")
        String cantReadCommandRegistry(String reason);

        @DefaultString("Invalid command registry file format.")
        String invalidRegistryFormat();

        @DefaultString("Invalid module name: \"{0}\".")
        String invalidModuleName(String name);

        @DefaultString("Invalid or empty version for module \"{0}\": {1}.")
        String invalidVersion(String moduleName, String version);

        @DefaultString("Invalid or empty architecture for module \"{0}\": \"{1}\".")
        String invalidArch(String moduleName, String arch);

        @DefaultString("Invalid or empty file location for module \"{0}\": {1}.")
        String invalidLocation(String moduleName, String location);

        @DefaultString("Module \"{0}\" is not registered in the command registry.")
        String moduleNotRegistered(String name);

        @DefaultString("Version {1} is not registered for module \"{0}\".")
        String moduleVersionNotRegistered(String name, Version version);

        @DefaultString("Architecture \"{2}\" is not registered for module \"{0}\" with version {1}.")
        String moduleArchNotRegistered(String name, Version version, Architecture arch);

        @DefaultString("Specify version for module \"{0}\". Available versions: {1}.")
        String moduleVersionRequired(String name, String versions);

        @DefaultString("Architecture required for module \"{0}\" with version {1}.")
        String moduleArchRequired(String name, Version version);

        @DefaultString("The command registry contains multiple entries for module \"{0}\".")
        String duplicateModule(ModuleId moduleId);

        @DefaultString("Modules \"{0}\" and \"{1}\" refer to the same file: {2}.")
        String duplicateModuleFile(ModuleId first, ModuleId second, String file);

        @DefaultString("Invalid command registry entry for module \"{0}\".")
        String invalidModuleDef(String moduleName);
    }

    /**
     * Guards init against repeated loading and getModules against use before loading.
     */
    private boolean initialized;

    // CSOFF: VisibilityModifier
    protected IFrameworkLogger logger;

    protected IEnvironment environment;

    /**
     * The two-way map keeps each ModuleId and each file path unique; subclasses share it.
     */
    protected BiMap<ModuleId, String> modules = HashBiMap.create();
    // CSON: VisibilityModifier
}
