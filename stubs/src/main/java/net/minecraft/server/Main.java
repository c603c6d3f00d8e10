// Stand-in for the dedicated server's start, with Forge's loading of the mods named in
// META-INF/mods.toml; then it does one action line at a time from standard input (see README.md).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.Mod;

public final class Main {

    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    public static void run(BufferedReader in, PrintStream out) throws Exception {
        MinecraftServer server = new MinecraftServer(out);
        loadMods(server);
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                perform(server, line, out);
            } catch (ArrayIndexOutOfBoundsException e) {
                out.println("Cannot do '" + line.trim() + "': too few words");
            } catch (RuntimeException e) {
                out.println("Cannot do '" + line.trim() + "': " + e.getMessage());
            }
        }
    }

    /**
     * Constructs each @Mod class whose id a mods.toml names, registers that mod's FORGE-bus
     * subscribers, then hands the server's dispatcher to them. Mods are read from class folders.
     */
    private static void loadMods(MinecraftServer server) throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path toml = Path.of(url.toURI());
            Path root = toml.getParent().getParent();
            Set<String> modIds = new HashSet<>();
            Matcher matcher = MOD_ID.matcher(Files.readString(toml));
            while (matcher.find()) {
                modIds.add(matcher.group(1));
            }
            List<Class<?>> types = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                    types.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
            for (Class<?> type : types) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && modIds.contains(mod.value())) {
                    type.getDeclaredConstructor().newInstance();
                }
            }
            for (Class<?> type : types) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // Only FORGE-bus subscribers are registered; Forge also puts MOD-bus subscriber
                // classes on the mod's own event bus.
                if (subscriber != null && modIds.contains(subscriber.modid()) && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
                    server.getEventBus().register(type);
                }
            }
        }
        server.getEventBus().post(new RegisterCommandsEvent(server.getCommands()));
    }

    private static void perform(MinecraftServer server, String line, PrintStream out) {
        String[] words = line.trim().split("\\s+");
        // Only a line starting with / is a command here; the real server console also runs a line
        // without the slash as a command.
        if (words[0].startsWith("/")) {
            runCommand(server, new CommandSourceStack(server, "Server", 4), line.trim().substring(1));
            return;
        }
        if (words.length > 1 && words[1].startsWith("/")) {
            runCommand(server, player(server, words[0]).createCommandSourceStack(), line.trim().substring(words[0].length()).trim().substring(1));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                if (find(server, words[1]) != null) {
                    throw new IllegalArgumentException(words[1] + " is already online");
                }
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
                int permissionLevel = words.length > 2 && words[2].equals("op") ? 4 : 0;
                ServerPlayer player = new ServerPlayer(new GameProfile(id, words[1]), server.m_129783_(), permissionLevel);
                player.moveTo(server.m_129783_(), 0, 64, 0);
                server.m_6846_().m_11314_().add(player);
            }
            case "move" -> {
                ServerPlayer player = player(server, words[1]);
                player.moveTo(words.length > 5 ? server.level(words[5]) : player.m_9236_(),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            }
            case "suggest" -> {
                ServerPlayer player = player(server, words[1]);
                List<String> offered = server.getCommands().getCompletionSuggestions(line.substring(line.indexOf('/') + 1), player.createCommandSourceStack());
                out.println("Suggestions for " + words[1] + ": " + (offered.isEmpty() ? "(none)" : String.join(", ", offered)));
            }
            case "hurt" -> {
                ServerPlayer victim = player(server, words[1]);
                if (!victim.m_6084_()) {
                    throw new IllegalArgumentException(words[1] + " is dead");
                }
                LivingEntity attacker = words[2].equals("none") ? null : Objects.requireNonNullElseGet(find(server, words[2]),
                        () -> new LivingEntity(UUID.randomUUID(), words[2], victim.m_9236_()));
                DamageSource source = new DamageSource(attacker, attacker);
                float amount = Float.parseFloat(words[3]);
                // The result of posting is ignored and the amount is fixed beforehand, so a
                // handler can neither cancel the hit nor change its damage. In Forge, a cancelled
                // LivingHurtEvent deals no damage, and handlers can change its amount.
                server.getEventBus().post(new LivingHurtEvent(victim, source));
                victim.hurt(source, amount);
                if (!victim.m_6084_()) {
                    // Cancelling this event does not keep the victim alive here, while in Forge a
                    // cancelled LivingDeathEvent stops the death.
                    server.getEventBus().post(new LivingDeathEvent(victim, source));
                }
            }
            case "heal" -> player(server, words[1]).heal(Float.parseFloat(words[2]));
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tick();
                }
            }
            default -> throw new IllegalArgumentException("unknown action '" + words[0] + "'");
        }
    }

    private static void runCommand(MinecraftServer server, CommandSourceStack source, String command) {
        try {
            server.getCommands().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }

    private static ServerPlayer find(MinecraftServer server, String name) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_36316_().getName().equals(name)) {
                return player;
            }
        }
        return null;
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = find(server, name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
