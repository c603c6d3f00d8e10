// Stand-in for Minecraft's LivingEntity: an entity with health that can be hurt, killed and healed.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    private static final float MAX_HEALTH = 20.0F;

    private final CombatTracker combatTracker = new CombatTracker(this);
    private float health = MAX_HEALTH;
    private DamageSource lastDamageSource;
    private LivingEntity lastHurtByMob;

    public LivingEntity(UUID uuid, String name, Level level) {
        super(uuid, name, level);
    }

    public float m_21223_() {
        return health;
    }

    public boolean m_6084_() {
        return health > 0.0F;
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    /** The kill is credited to the last living attacker. */
    public LivingEntity m_21232_() {
        return lastHurtByMob;
    }

    public DamageSource m_21225_() {
        return lastDamageSource;
    }

    public CombatTracker m_21231_() {
        return combatTracker;
    }

    public void hurt(DamageSource source, float amount) {
        lastDamageSource = source;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        health = Math.max(0.0F, health - amount);
    }

    /** A dead entity that is healed comes back with no memory of its last fight. */
    public void heal(float amount) {
        if (!m_6084_()) {
            lastDamageSource = null;
            lastHurtByMob = null;
        }
        health = Math.min(MAX_HEALTH, health + amount);
    }
}
