// Stand-in for Minecraft's DamageSource: who caused a hit and what struck it (none for the environment).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(Entity entity, Entity directEntity) {

    public Entity m_7639_() {
        return entity;
    }

    public Entity m_7640_() {
        return directEntity;
    }
}
