// Plain stand-in for Minecraft's Fluid: a registry value with its states in the fluid state id map.
package net.minecraft.world.level.material;

import com.google.common.collect.ImmutableList;

import net.minecraft.core.Holder;
import net.minecraft.core.IdMapper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Each fluid has exactly one state here, where Minecraft builds a fluid's states from its state
 * properties.
 */
public class Fluid {
    public static final IdMapper<FluidState> FLUID_STATE_REGISTRY = new IdMapper<>();
    private final Holder.Reference<Fluid> builtInRegistryHolder = BuiltInRegistries.FLUID.createIntrusiveHolder(this);
    private final StateDefinition<Fluid, FluidState> stateDefinition;

    public Fluid() {
        this.stateDefinition = new StateDefinition<>(ImmutableList.of(new FluidState(this, 0)));
    }

    public StateDefinition<Fluid, FluidState> getStateDefinition() {
        return stateDefinition;
    }

    public FluidState defaultFluidState() {
        return stateDefinition.getPossibleStates().getFirst();
    }

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }
}
