// Stand-in for Minecraft's dedicated server: its levels, players, command dispatcher and Forge's
// event bus. Every chat line that someone receives is printed with the receiver's name.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventBus;

public class MinecraftServer {

    private final PrintStream out;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final EventBus eventBus = new EventBus();
    private final PlayerList playerList = new PlayerList();
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer(PrintStream out) {
        this.out = out;
    }

    public String[] m_7641_() {
        return playerList.m_11314_().stream().map(player -> player.m_36316_().getName()).toArray(String[]::new);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return level("minecraft:overworld");
    }

    /**
     * Any id gets a new empty level on first use, unlike Minecraft, whose getLevel gives null for
     * a dimension the server lacks.
     */
    public ServerLevel level(String id) {
        ResourceLocation location = new ResourceLocation(id);
        return levels.computeIfAbsent(location.toString(), key -> new ServerLevel(this, new ResourceKey<>(location)));
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** Game time advances, then every player ticks. */
    public void tick() {
        levels.values().forEach(Level::tick);
        for (ServerPlayer player : List.copyOf(playerList.m_11314_())) {
            // START and END are posted back to back with no player update between, unlike Forge,
            // which posts them around each player's tick.
            eventBus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            eventBus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
    }

    /** Prints the plain text, then the command behind each part that runs one when clicked. */
    public void print(String receiver, Component message) {
        StringBuilder line = new StringBuilder(receiver).append(": ").append(message.getString());
        appendClicks(message, line);
        out.println(line);
    }

    private static void appendClicks(Component part, StringBuilder line) {
        ClickEvent click = part.getStyle().clickEvent();
        if (click != null) {
            line.append("  {").append(part.getString()).append(" runs ").append(click.value()).append('}');
        }
        for (Component sibling : part.getSiblings()) {
            appendClicks(sibling, line);
        }
    }
}
