/*
 * Keeps component instances in memory, keyed by lower-cased name, and reads them from or writes
 * them to a YAML document that maps each instance name to its type and path. initialize (which
 * runs init) must succeed before findByName, findAll, findByType or remove will run; add has no
 * such check. Loading checks each entry: names with special characters or whitespace are skipped
 * with a warning, while a missing type, a relative or unresolvable path, or a root shared with an
 * earlier entry throws. write emits a comment header and then a YAML dump in the same shape that
 * init reads.
 */
package com._1c.ring.framework.registry;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com._1c.ring.framework.definition.Instance;
import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.WillClose;
import javax.annotation.concurrent.NotThreadSafe;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

@NotThreadSafe
@SuppressWarnings({"PMD.CompareObjectsWithEquals", "PMD.PreserveStackTrace"})
public abstract class YamlInstanceRegistry implements IInstanceRegistry {

    // TYPE and PATH are the two keys inside each instance's mapping, read by parseConfiguration
    // and written by generateData.
    private static final String TYPE = "type";
    private static final String PATH = "path";
    // Sorted by key. Keys are the lower-cased names that Instance keeps, as findByName and remove
    // look them up.
    protected SortedMap<String, Instance> instances = new TreeMap<>();
    protected IFrameworkLogger logger;
    protected IEnvironment environment;
    // Set only by an init that finished parsing; findByName and findAll check it, and findByType
    // and remove reach it through them.
    private boolean           initialized;

    public YamlInstanceRegistry(IFrameworkLogger logger, IEnvironment environment) {
        Preconditions.checkArgument(logger != null, "logger");
        Preconditions.checkArgument(environment != null, "environment must not be null");
        this.logger = logger;
        this.environment = environment;
    }

    @Override
    public void add(@Nonnull Instance instance) throws CommandFailedException {
        Preconditions.checkArgument(instance != null, "Instance must not be null");
        String name = instance.getName();
        // The name is already lower-cased by Instance, so "Db" and "db" are the same key.
        if (instances.get(name) != null) {
            throw new InstanceAlreadyExistsException(IMessagesList.Messages.instanceAlreadyExist(name));
        }
        instances.put(name, instance);
    }

    @Override
    public void remove(@Nonnull String name) throws InstanceNotExistException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "Instance name must not be null or empty");
        // findByName checks initialization and lower-cases the name, matching the key removed
        // below: remove("DB") finds and removes the entry stored as "db".
        if (findByName(name) == null) {
            throw new InstanceNotExistException(IMessagesList.Messages.instanceMustExist(name));
        }
        instances.remove(name.toLowerCase());
    }

    @Override
    @Nonnull
    public List<Instance> findByType(@Nonnull String type) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(type), "type must not be null or empty");
        List<Instance> list = new ArrayList<>();
        for (Instance instance : findAll()) {
            // Unlike names, the component type is matched exactly and case-sensitively, so "Web"
            // does not match "web".
            if (type.equals(instance.getComponent())) {
                list.add(instance);
            }
        }
        return list;
    }

    @Override
    @Nullable
    public Instance findByName(String name) {
        Preconditions.checkState(initialized, "not initialized");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "instance name");
        return instances.get(name.toLowerCase());
    }

    @Override
    @Nonnull
    public Collection<Instance> findAll() {
        Preconditions.checkState(initialized, "not initialized");
        // The values are copied into a new HashSet, so callers can change the result without
        // touching the registry; the sorted order is not kept.
        return new HashSet<>(instances.values());
    }

    /**
     * Создание/обновление реестра.
     * @throws InstanceRegistryStoreException if can't store registry
     */
    public void write(@Nonnull @WillClose OutputStream out) throws InstanceRegistryStoreException {
        Preconditions.checkArgument(out != null, "output stream must not be null");
        // Closing the writer also closes out. Text is encoded as UTF-8, the charset init reads.
        try (  Writer pw = new OutputStreamWriter(out, StandardCharsets.UTF_8) )
        {
            // The header is written first, so an empty registry still produces a file holding the
            // comment line.
            writeHeader(pw);
            writeYaml(pw);
        } catch (IOException | YAMLException ex) {
            logger.debug(ex.getMessage());
            logger.stack(ex);
            throw new InstanceRegistryStoreException(IMessagesList.Messages
                                                         .unexpectedException(ex.getMessage()));
        }
    }

    private void writeHeader(Writer pw) throws IOException {
        // The line starts with '#', which YAML treats as a comment, so init ignores it when the
        // file is read back.
        pw.write("# server-instances.cfg generated at: " + new Date());
        pw.write(System.lineSeparator());
        pw.write(System.lineSeparator());
    }

    private void writeYaml(Writer pw) throws YAMLException {
        // Nothing is dumped for an empty registry; the file then holds only the header, which
        // loads as an empty document.
        if(instances.isEmpty()){
            return;
        }
        DumperOptions options = new DumperOptions();
        // Block style with indent 4 puts each name on its own line with its type and path indented
        // four spaces beneath it.
        options.setIndent(4);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setDefaultScalarStyle(DumperOptions.ScalarStyle.PLAIN);
        IEnvironment.OsType os = environment.getOsType();
        // Windows gets CRLF and Linux gets LF line breaks; any other OS type keeps the
        // DumperOptions default.
        if (IEnvironment.OsType.WINDOWS.equals(os)){
            options.setLineBreak(DumperOptions.LineBreak.WIN);
        } else if (IEnvironment.OsType.LINUX.equals(os)) {
            options.setLineBreak(DumperOptions.LineBreak.UNIX);
        }
        Yaml yaml = new Yaml(options);
        yaml.dump(generateData(), pw);
    }

    @SuppressWarnings("PMD.ReplaceHashMapWithMap")
    private Map<String, Map<String, String>> generateData() {
        // A HashMap, so entries are dumped in hash order, not in the sorted order of instances.
        Map<String, Map<String, String>> data = new HashMap<>();
        for(Instance i : instances.values()){
            Map<String, String> params = new HashMap<>();
            params.put(TYPE, i.getComponent());
            params.put(PATH, i.getRoot().toString());
            // getName gives the lower-cased name, so keys read back from this file are lower-case.
            data.put(i.getName(), params);
        }
        return data;
    }

    /**
     * Initializes the registry.
     *
     * @throws InstanceWithoutTypeException if any registered instance lacks a component type
     * @throws DuplicatedInstanceRootException if several instances have same root
     */
    public void initialize(@Nonnull @WillClose InputStream input) throws InstanceRegistryException {
        // Public entry point; the work is in the protected init, which subclasses may override.
        init(input);
    }

    @SuppressWarnings("unchecked")
    protected void init(@WillClose InputStream input) throws InstanceRegistryException {
        Preconditions.checkArgument(input != null, "input must not be null");
        // A second call returns at once, keeping the instances already loaded; the new input is
        // not parsed.
        if (initialized) {
            return;
        }
        try (InputStream config = input) {
            // SafeConstructor builds only standard YAML types such as maps, lists, strings and
            // numbers, not arbitrary Java objects.
            Yaml yaml = new Yaml(new SafeConstructor());
            Object rawData = yaml.load(config);
            // An empty document, or one holding only comments, loads as null and leaves the
            // registry initialized and empty.
            if (rawData != null) {
                // The cast is unchecked: a top-level list, a scalar where a name's mapping should
                // be, a non-string key or a numeric type surfaces as ClassCastException here or
                // during parsing, and is reported below as a format error.
                Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) rawData;
                parseConfiguration(data);
            }
            // Reached only after parsing succeeds; an exception from parseConfiguration leaves the
            // registry uninitialized.
            initialized = true;
        } catch (ClassCastException | YAMLException ex) {
            logger.debug(ex.getMessage());
            logger.stack(ex);
            throw new InstanceRegistryFormatException(IMessagesList.Messages.invalidRegistryFormat());
        } catch (IOException ex) {
            logger.stack(ex);
            String msg = IMessagesList.Messages.cantReadInstanceRegistry(ex.getMessage());
            throw new InstanceRegistryReadException(msg);
        }
    }

    private void parseConfiguration(Map<String, Map<String, String>> data) {
        for (Map.Entry<String, Map<String, String>> kv : data.entrySet()) {
            // Trimming turns " db " into "db"; a name that is empty after trimming, or fails
            // checkInstanceName, is skipped rather than failing the load.
            String name = kv.getKey().trim();
            if (name.isEmpty() || !checkInstanceName(name)) {
                continue;
            }
            // An empty type string counts as missing, just as an absent key does.
            String type = kv.getValue().get(TYPE);
            if (Strings.isNullOrEmpty(type)) {
                String msg = IMessagesList.Messages.instanceWithoutTypeException(name);
                throw new InstanceWithoutTypeException(msg, name);
            }
            String path = kv.getValue().get(PATH);
            // checkRootFile also compares against entries parsed earlier in this loop, so of two
            // entries sharing a root, whichever comes second fails.
            File root = checkRootFile(name, path);
            Instance instance = new Instance(type, name, root);
            // Stored under the lower-cased name that Instance keeps.
            instances.put(instance.getName(), instance);
        }
    }

    private File checkRootFile(String instance, String path) {
        // A missing path is an empty one, which the check below rejects as not absolute.
        File root = new File(Strings.nullToEmpty(path));
        // A relative path such as "data/db" is rejected here before any file system lookup.
        if (! root.isAbsolute()) {
            String msg = IMessagesList.Messages.invalidInstanceRoot(instance, path);
            throw new InvalidInstanceRootException(msg, instance, path);
        }
        try {
            // The canonical form drops "." and ".." parts, so "/opt/a/../db" becomes "/opt/db" and
            // compares equal, in the loop below, to an entry written as "/opt/db".
            root = root.getCanonicalFile();
        } catch (IOException ex) {
            logger.trace(ex.getMessage());
            logger.stack(ex);
            String msg = IMessagesList.Messages.invalidInstanceRoot(instance, path);
            throw new InvalidInstanceRootException(msg, instance, path);
        }
        // FIXME Has linear complexity!
        for (Instance i : instances.values()) {
            if (root.equals(i.getRoot())) {
                String msg = IMessagesList.Messages.duplicatedInstanceRoot(instance, path);
                throw new DuplicatedInstanceRootException(msg, instance, path);
            }
        }
        return root;
    }

    private boolean checkInstanceName(String name) {
        // A single character from this set rejects the name: "db#1" fails here.
        if (CharMatcher.anyOf("/|\\()[]{}<>`~!#$%^&*':;").countIn(name) > 0) {
            logger.warn(IMessagesList.Messages.instanceNameContainsInvalidChar(name));
            return false;
        }
        // Leading and trailing whitespace was trimmed before this call, so only inner whitespace,
        // as in "my db", is rejected here.
        if (CharMatcher.WHITESPACE.countIn(name) > 0) {
            logger.warn(IMessagesList.Messages.instanceNameContainsWhitespace(name));
            return false;
        }
        return true;
    }

    @Localizable
    interface IMessagesList {

        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Duplicate component instance name: \"{0}\".")
        String instanceAlreadyExist(String instanceName);

        @DefaultString("Cannot delete component instance \"{0}\" because it does not exist.")
        String instanceMustExist(String instanceName);

        @DefaultString("Invalid component instance name: \"{0}\". An instance name cannot contain special characters.")
        String instanceNameContainsInvalidChar(String instanceName);

        @DefaultString("Invalid component instance name: \"{0}\". An instance name cannot contain whitespaces.")
        String instanceNameContainsWhitespace(String instanceName);

        @DefaultString("Component instance \"{0}\" does not have a type.")
        String instanceWithoutTypeException(String instanceName);

        @DefaultString("Invalid component instance directory {1} for instance \"{0}\".")
        String invalidInstanceRoot(String instanceName, String path);

        @DefaultString("Component instance directory {1} is not unique. Instance name: \"{0}\".")
        String duplicatedInstanceRoot(String instanceName, String path);

        @DefaultString("Cannot read component instance registry: {0}.")
        String cantReadInstanceRegistry(String message);

        @DefaultString("Invalid component instance registry file format.")
        String invalidRegistryFormat();

        @DefaultString("Unexpected exception: {0}")
        String unexpectedException(String message);
    }

}
