// Stand-in for Minecraft's PotionContents (not Mojang's code).
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

public record PotionContents(Optional<?> potion, Optional<Integer> customColor, List<?> customEffects, Optional<String> customName) {
    @Override
    public String toString() {
        // Shows only the color, unlike Minecraft's.
        return customColor.map(color -> String.format("color#%06X", color)).orElse("potion");
    }
}
