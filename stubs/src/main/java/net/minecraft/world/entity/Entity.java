// Stand-in for Minecraft's Entity: something with an id, a name and a place in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class Entity {

    private final UUID uuid;
    private final String name;
    private Level level;
    private double x;
    private double y;
    private double z;

    public Entity(UUID uuid, String name, Level level) {
        this.uuid = uuid;
        this.name = name;
        this.level = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Level m_9236_() {
        return level;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    /**
     * Also switches the level, which Minecraft's moveTo never does; there a dimension change goes
     * through teleporting.
     */
    public void moveTo(Level level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
