// Plain stand-in for Minecraft's IdMapper: two-way map between objects and dense int ids.
// Its fields are accessible here, as the game's access widener makes them for the mod.
package net.minecraft.core;

import it.unimi.dsi.fastutil.objects.Reference2IntMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class IdMapper<T> implements Iterable<T> {
    protected int nextId;
    protected final Reference2IntMap<T> tToId = new Reference2IntOpenHashMap<>();
    protected final List<@Nullable T> idToT = new ArrayList<>();

    public IdMapper() {
        tToId.defaultReturnValue(-1);
    }

    public void addMapping(T thing, int id) {
        tToId.put(thing, id);
        while (idToT.size() <= id) idToT.add(null);
        idToT.set(id, thing);
        if (nextId <= id) nextId = id + 1;
    }

    public void add(T thing) {
        addMapping(thing, nextId);
    }

    public int getId(T thing) {
        return tToId.getInt(thing);
    }

    public @Nullable T byId(int id) {
        return id >= 0 && id < idToT.size() ? idToT.get(id) : null;
    }

    public int size() {
        return tToId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return idToT.stream().filter(Objects::nonNull).iterator();
    }
}
