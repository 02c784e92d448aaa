package com.ralrivel.registry_shenanigans;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

public class ExtensionUtil {
    
    /**
     * Extracts a random element between the two lists.<br>
     * Makes for easier usage of merged extension registries.<br>
     * Useful to pick random vanilla/extension things within a same call.
     * 
     * @param <T>    the type of values contained within the lists.
     * @param list1  the first list.
     * @param list2  the second list.
     * @param source The RandomSource to get the element from.
     */
    public static <T> T getRandom(List<T> list1, List<T> list2, RandomSource source) {
        // Draws uniformly over both lists. With sizes 3 and 2, indexes 0 to 2 come from list1, and
        // 3 to 4 map to list2 indexes 0 to 1.
        int totalSize = list1.size() + list2.size();
        int idx = source.nextInt(totalSize);
        if (idx >= list1.size()) {
            return list2.get(idx - list1.size());
        }
        return list1.get(idx);
    }

    /**
     * Same as {@link #getRandom(List, List, RandomSource)},
     * but returns an {@link Optional}, empty when both lists are empty.
     * 
     * @param <T>    the type of values contained within the lists.
     * @param list1  the first list.
     * @param list2  the second list.
     * @param source The RandomSource to get the element from.
     */
    public static <T> Optional<T> getRandomSafe(List<T> list1, List<T> list2, RandomSource source) {
        // When both lists are empty, this returns early, so getRandom is never reached with a
        // total size of 0.
        if (list1.isEmpty() && list2.isEmpty())
            return Optional.empty();
        return Optional.of(getRandom(list1, list2, source));
    }
}
