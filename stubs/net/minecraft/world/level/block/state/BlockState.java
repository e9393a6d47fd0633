// Stand-in for Minecraft's BlockState (not Mojang's code): air or a full block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    public static final BlockState AIR = new BlockState(VoxelShape.EMPTY);
    public static final BlockState STONE = new BlockState(VoxelShape.BLOCK);
    private final VoxelShape collision;

    private BlockState(VoxelShape collision) {
        this.collision = collision;
    }

    /**
     * Ignores level and position; Minecraft's shape can depend on both.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return collision;
    }
}
