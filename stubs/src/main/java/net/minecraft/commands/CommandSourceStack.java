// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission level, and
// where its answers go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final String name;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, String name, int permissionLevel) {
        this.server = server;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    /**
     * broadcastToOps is ignored; in Minecraft it also tells other operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        server.print(name, message.get());
    }

    public void m_81352_(Component message) {
        server.print(name, message);
    }
}
