/*
 * Enumerates supported OS architectures, each carrying the name that toString returns and
 * findByName matches against.
 */
package com._1c.ring.framework.definition;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Перечисление архитектур ОС.
 */
public enum Architecture {
    /** x86 */
    X86("x86"),
    /** x86_64 */
    X86_64("x86_64");

    private String name;

    /**
     * Matches case-insensitively, so "X86_64" finds X86_64; returns null when nothing matches and
     * rejects null or empty input with IllegalArgumentException.
     */
    public static Architecture findByName(String name) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "name must not be null or empty");
        for (Architecture a : values()) {
            if (a.getName().equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    Architecture(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
