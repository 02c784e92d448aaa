// Plain stand-in for Minecraft's BlockEntity, with the load function the game calls on saved data.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

import org.jspecify.annotations.Nullable;

/**
 * The base loadAdditional here copies the whole saved compound into data, where Minecraft's base
 * does nothing. loadStatic also skips Minecraft's catching and logging of load errors.
 */
public class BlockEntity {
    private static final Codec<BlockEntityType<?>> TYPE_CODEC = Codec.ofString(name -> {
        Identifier id = Identifier.tryParse(name);
        return id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id);
    });

    private final BlockEntityType<?> type;
    private final BlockPos worldPosition;
    private final BlockState blockState;
    private CompoundTag data = new CompoundTag();

    public BlockEntity(BlockEntityType<?> type, BlockPos worldPosition, BlockState blockState) {
        this.type = type;
        this.worldPosition = worldPosition;
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public CompoundTag data() {
        return data;
    }

    protected void loadAdditional(ValueInput input) {
        data = input.tag().copy();
    }

    public static @Nullable BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> type = tag.read("id", TYPE_CODEC).orElse(null);
        if (type == null) {
            return null;
        }
        BlockEntity entity = type.create(pos, state);
        entity.loadAdditional(TagValueInput.create(new ProblemReporter(), registries, tag));
        return entity;
    }
}
