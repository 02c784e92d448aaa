// Plain stand-in for DataFixerUpper's DSL: only the type reference that data-fixer lookups take.
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
