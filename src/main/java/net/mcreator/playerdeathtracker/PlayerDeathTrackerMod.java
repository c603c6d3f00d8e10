/*
 * Empty class that Forge constructs for the mod id playerdeathtracker.
 */
package net.mcreator.playerdeathtracker;

import net.minecraftforge.fml.common.Mod;

@Mod("playerdeathtracker")
public class PlayerDeathTrackerMod {
}
