// Plain stand-in for DataFixerUpper's Lifecycle: how stable a registry entry is.
package com.mojang.serialization;

public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("stable");
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("experimental");
    private final String name;

    private Lifecycle(String name) {
        this.name = name;
    }

    public static Lifecycle stable() {
        return STABLE;
    }

    public static Lifecycle experimental() {
        return EXPERIMENTAL;
    }

    /**
     * Unlike DataFixerUpper's, add here never yields a deprecated lifecycle.
     */
    public Lifecycle add(Lifecycle other) {
        return this == EXPERIMENTAL || other == EXPERIMENTAL ? EXPERIMENTAL : STABLE;
    }

    @Override
    public String toString() {
        return name;
    }
}
