// Plain stand-in for Minecraft's StateDefinition: the possible states of a block or fluid.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableList;

public final class StateDefinition<O, S> {
    private final ImmutableList<S> states;

    public StateDefinition(ImmutableList<S> states) {
        this.states = states;
    }

    public ImmutableList<S> getPossibleStates() {
        return states;
    }
}
