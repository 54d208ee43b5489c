/*
 * Identifies one component instance by component, lower-cased name and absolute root directory.
 * Both constructors validate their arguments and require an absolute root, but they do not check
 * that the directory exists; isValid does that on demand. equals and hashCode use all three
 * fields, so instances differing only in name case are equal.
 */
package com._1c.ring.framework.definition;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.annotation.Nonnull;

public class Instance {

    private final String component;
    private final String name;
    private final File root;

    /**
     * Для создания экземпляра необходимо указать следующие параметры:
     * <ol>
     *     <li>
     *          component
     *          <ul>
     *              <li>Компонент, управляемый фреймворком.</li>
     *          </ul>
     *     </li>
     *     <li>
     *          instance name
     *          <ul>
     *              <li>Имя экземпляра компонента, приводится к нижнему регистру.</li>
     *          </ul>
     *     </li>
     *     <li>
     *          instance root
     *          <ul>
     *              <li>Местоположение экземпляра, абсолютный путь.</li>
     *          </ul>
     *     </li>
     * </ol>
     */
    public Instance(@Nonnull String component, @Nonnull String name, @Nonnull File root) {
        // A failed check throws IllegalArgumentException; the name and root messages are bare
        // labels.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(component), "component must not be null or empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "instance name");
        Preconditions.checkArgument(root != null, "instance root");

        // With a File, the root is validated before any field is set; the String constructor
        // builds the File first and validates it last.
        validateRoot(root);

        this.component = component;
        // Lower-casing makes "Main" and "main" the same instance name.
        this.name = name.toLowerCase();
        this.root = root;
    }

    public Instance(@Nonnull String component, @Nonnull String name, @Nonnull String root) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(component), "component must not be null or empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "instance name");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(root), "instance root");

        this.component = component;
        this.name = name.toLowerCase();
        this.root = new File(root);

        validateRoot(this.root);
    }

    @Nonnull
    public String getComponent() {
        return component;
    }

    @Nonnull
    public String getName() {
        return name;
    }

    @Nonnull
    public File getRoot() {
        return root;
    }

    public boolean isValid() {
        // The directory check runs in a privileged block, so under a security manager it uses this
        // code's own permissions.
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            public Boolean run() {
                return root.isDirectory();
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Instance instance = (Instance) o;

        if (!name.equals(instance.name)) return false;
        if (!component.equals(instance.component)) return false;
        // Roots are compared with File.equals, which compares path names without resolving them,
        // so differently spelled paths to one directory are unequal.
        if (!root.equals(instance.root)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier, keeping the hash
        // consistent with equality.
        int result = component.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + root.hashCode();
        return result;
    }

    private void validateRoot(File f) {
        // A relative path such as "data/inst" throws IllegalArgumentException.
        Preconditions.checkArgument(f.isAbsolute(), "instance root must be absolute");
    }
}
