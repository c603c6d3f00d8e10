// Stand-in for Minecraft's ServerPlayer: a connected player with a permission level who receives
// chat messages.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {

    private final int permissionLevel;

    public ServerPlayer(GameProfile profile, ServerLevel level, int permissionLevel) {
        super(profile, level);
        this.permissionLevel = permissionLevel;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /**
     * Prints the line on the server's stream; Minecraft sends it to the player's client.
     */
    public void m_213846_(Component message) {
        m_20194_().print(m_36316_().getName(), message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(m_20194_(), m_36316_().getName(), permissionLevel);
    }
}
