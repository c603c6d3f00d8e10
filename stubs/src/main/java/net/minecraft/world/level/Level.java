// Stand-in for Minecraft's Level: a dimension and its game time.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public class Level {

    private final ResourceKey<Level> dimension;
    private long gameTime;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
    }
}
