// Stand-in for Minecraft's CombatTracker: words an entity's death from the last hit it took.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {

    private final LivingEntity owner;

    public CombatTracker(LivingEntity owner) {
        this.owner = owner;
    }

    public Component m_19293_() {
        String name = owner.m_7755_().getString();
        DamageSource source = owner.m_21225_();
        if (source == null || source.m_7639_() == null) {
            return Component.m_237113_(name + " died");
        }
        return Component.m_237113_(name + " was slain by " + source.m_7639_().m_7755_().getString());
    }
}
