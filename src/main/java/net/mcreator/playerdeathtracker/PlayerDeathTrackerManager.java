/*
 * Records each player death as one text line in a log under the Forge config directory, and sends
 * chat alerts to online players who pass the m_20310_(2) check when a player's health falls below
 * a threshold or one player keeps hitting another. Forge handlers feed deaths, ticks and hurt
 * events in. A command tree reads the log back newest first and toggles flags that are written to
 * a properties file. All settings and alert state live in static fields shared by every player.
 * The death, tick and hurt handlers and each command method call ensureLoaded first, so the
 * folder, both files and the settings exist before use. Alerts carry a clickable teleport button
 * built from the position they describe.
 */
package net.mcreator.playerdeathtracker;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Static-only holder for the event handlers and commands; the private constructor keeps it from
 * being instantiated.
 */
@Mod.EventBusSubscriber(modid = "playerdeathtracker", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerDeathTrackerManager {

    private static final String MODID = "playerdeathtracker";
    /**
     * Resolved once when the class loads. Both files below live in this folder, and
     * appendDeathLine and saveSettings recreate it if it has been deleted.
     */
    private static final Path CONFIG_FOLDER = FMLPaths.CONFIGDIR.get().resolve(MODID);
    private static final Path SETTINGS_FILE = CONFIG_FOLDER.resolve("settings.properties");
    private static final Path DEATHS_FILE = CONFIG_FOLDER.resolve("player_deaths.txt");
    /**
     * Produces the bracketed prefix of each death line, ending in the zone abbreviation of the JVM
     * default time zone.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");

    /**
     * Stays false until ensureLoaded finishes, and is also set true after an I/O failure.
     * runReload clears it to force a re-read.
     */
    private static boolean settingsLoaded = false;
    /**
     * These initial values apply until loadSettings replaces them. They are also what saveSettings
     * writes when the settings file does not exist yet.
     */
    private static boolean trackingEnabled = true;
    /**
     * loadSettings clamps this to 1..20, so the page arithmetic in runList never divides by zero.
     */
    private static int deathsPerPage = 8;

    // Alert system
    private static boolean announceToOps = false;

    private static boolean lowHealthAlertsEnabled = true;
    /**
     * Hearts, not health points: checkLowHealthAlert doubles it, so 3.0 means a health value below
     * 6.0.
     */
    private static double lowHealthThresholdHearts = 3.0;
    private static int lowHealthAlertCooldownSeconds = 8;

    private static boolean pvpFightAlertsEnabled = true;
    /**
     * An alert needs strictly more hits than this inside the window, so the default of 3 fires on
     * the fourth hit.
     */
    private static int pvpHitThreshold = 3;
    private static int pvpHitWindowSeconds = 5;
    private static int pvpAlertCooldownSeconds = 10;

    /**
     * Per-player result of the previous low-health check, used to detect the moment health crosses
     * below the threshold. The entry is removed while the player is dead or has no server.
     */
    private static final Map<UUID, Boolean> WAS_LOW_HEALTH = new HashMap<>();
    /**
     * Server tick of the last low-health alert per player. A missing entry reads as -999999, so
     * the first alert always clears the cooldown, whose maximum is 72000 ticks.
     */
    private static final Map<UUID, Long> LOW_HEALTH_LAST_ALERT_TICK = new HashMap<>();

    /**
     * Keyed "attackerUUID>victimUUID", so A hitting B and B hitting A are counted separately. Each
     * list holds hit ticks, pruned to the window on every new hit.
     */
    private static final Map<String, List<Long>> PVP_HITS = new HashMap<>();
    private static final Map<String, Long> PVP_LAST_ALERT_TICK = new HashMap<>();

    /**
     * Offers the strings in the array reached through the source's m_81377_().m_7641_() as
     * completions for the argument of last. The argument still accepts any single word, so
     * suggestions are only hints.
     */
    private static final SuggestionProvider<CommandSourceStack> PLAYER_NAME_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.m_82970_(
                    Arrays.asList(context.getSource().m_81377_().m_7641_()),
                    builder
            );

    private PlayerDeathTrackerManager() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The requires predicate sits on the root node, so every subcommand inherits it. list with
        // no page runs page 1, and IntegerArgumentType.integer(1) rejects page numbers below 1
        // before runList is called.
        event.getDispatcher().register(
                Commands.m_82127_("playerdeathtracker")
                        .requires(source -> source.m_6761_(2))
                        .then(
                                Commands.m_82127_("list")
                                        .executes(context -> runList(context, 1))
                                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                                .executes(context -> runList(context, IntegerArgumentType.getInteger(context, "page"))))
                        )
                        .then(
                                Commands.m_82127_("last")
                                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                                .suggests(PLAYER_NAME_SUGGESTIONS)
                                                .executes(PlayerDeathTrackerManager::runLast))
                        )
                        .then(Commands.m_82127_("on").executes(PlayerDeathTrackerManager::runOn))
                        .then(Commands.m_82127_("off").executes(PlayerDeathTrackerManager::runOff))
                        .then(Commands.m_82127_("status").executes(PlayerDeathTrackerManager::runStatus))
                        .then(Commands.m_82127_("reload").executes(PlayerDeathTrackerManager::runReload))
                        .then(Commands.m_82127_("clear").executes(PlayerDeathTrackerManager::runClear))
                        .then(
                                Commands.m_82127_("alerts")
                                        .then(Commands.m_82127_("on").executes(PlayerDeathTrackerManager::runAlertsOn))
                                        .then(Commands.m_82127_("off").executes(PlayerDeathTrackerManager::runAlertsOff))
                                        .then(Commands.m_82127_("status").executes(PlayerDeathTrackerManager::runAlertsStatus))
                                        .then(
                                                Commands.m_82127_("lowhealth")
                                                        .then(Commands.m_82127_("on").executes(PlayerDeathTrackerManager::runLowHealthAlertsOn))
                                                        .then(Commands.m_82127_("off").executes(PlayerDeathTrackerManager::runLowHealthAlertsOff))
                                        )
                                        .then(
                                                Commands.m_82127_("pvp")
                                                        .then(Commands.m_82127_("on").executes(PlayerDeathTrackerManager::runPvpAlertsOn))
                                                        .then(Commands.m_82127_("off").executes(PlayerDeathTrackerManager::runPvpAlertsOff))
                                        )
                        )
        );
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only ServerPlayer deaths are logged; deaths of other living entities return here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Loading must come before the flag check, because trackingEnabled is only read from the
        // settings file on first use.
        ensureLoaded();
        if (!trackingEnabled) {
            return;
        }

        String playerName = player.m_36316_().getName();
        String time = ZonedDateTime.now().format(TIME_FORMAT);
        int x = player.m_20183_().m_123341_();
        int y = player.m_20183_().m_123342_();
        int z = player.m_20183_().m_123343_();
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        // safe turns a blank message into "Unknown" and replaces line breaks with spaces. A
        // newline left in would split one death into two entries when readDeathLines reads the
        // file back.
        String reason = safe(player.m_21231_().m_19293_().getString());
        String killer = getKillerName(player);

        // runLast searches for "Player: <name> |", and cleanDisplayLine removes the " | Coords: "
        // and " | Dimension: " segments by pattern, so changing these labels or the " | "
        // separators breaks both.
        String line = "["
                + time
                + "] Player: "
                + playerName
                + " | Coords: x="
                + x
                + ", y="
                + y
                + ", z="
                + z
                + " | Dimension: "
                + dimension
                + " | Killer: "
                + killer
                + " | Reason: "
                + reason;

        // The line is written whether or not the ops announcement below happens.
        appendDeathLine(line);

        // announceToOps is only ever set from the settings file; no command in this class changes
        // it.
        if (announceToOps && player.m_20194_() != null) {
            notifyOps(player.m_20194_(),
                    infoMessage("Tracked death: " + playerName + ".")
                            .m_7220_(Component.m_237113_(" "))
                            .m_7220_(tpButton(x, y, z, dimension))
            );
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both START and END phases. Checking only END runs the
        // low-health check once per player per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Filters out player instances that are not ServerPlayer, so the check only runs
        // server-side.
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        ensureLoaded();

        // While this is off, WAS_LOW_HEALTH is not updated. After re-enabling, the first check
        // compares against the value stored before alerts were turned off.
        if (lowHealthAlertsEnabled) {
            checkLowHealthAlert(player);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        // Continues only when the m_7639_ entity of the damage source is itself a ServerPlayer;
        // hurt from mobs or the environment is ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }

        // Equal m_20148_ values mean the player hurt themselves, which is not counted as a fight.
        if (attacker.m_20148_().equals(victim.m_20148_())) {
            return;
        }

        ensureLoaded();

        if (pvpFightAlertsEnabled) {
            trackPvpHit(attacker, victim);
        }
    }

    /**
     * Always returns 1, even for an empty log or an out-of-range page, so brigadier treats the
     * list command as successful.
     */
    private static int runList(CommandContext<CommandSourceStack> context, int page) {
        ensureLoaded();

        List<String> lines = readDeathLines();
        if (lines.isEmpty()) {
            context.getSource().m_288197_(() -> infoMessage("No deaths have been tracked yet."), false);
            return 1;
        }

        // Lines are appended oldest first, so reversing puts the newest death at the top of page
        // 1.
        Collections.reverse(lines);

        int totalPages = Math.max(1, (int) Math.ceil((double) lines.size() / deathsPerPage));
        // Out-of-range pages are clamped rather than rejected. Example: with 19 deaths at 8 per
        // page there are ceil(19/8) = 3 pages, so page 5 becomes 3, giving start 16 and end 19,
        // which shows three lines.
        int safePage = Math.max(1, Math.min(page, totalPages));

        int start = (safePage - 1) * deathsPerPage;
        int end = Math.min(start + deathsPerPage, lines.size());

        context.getSource().m_288197_(
                () -> headerMessage("Death list page " + safePage + "/" + totalPages + " (" + lines.size() + " total)"),
                false
        );

        for (int i = start; i < end; i++) {
            // The coordinates and dimension stored in the log are stripped before display. Only
            // the [TP] buttons in alerts expose a location.
            String line = cleanDisplayLine(lines.get(i));
            context.getSource().m_288197_(() -> listMessage(line), false);
        }

        return 1;
    }

    private static int runLast(CommandContext<CommandSourceStack> context) {
        ensureLoaded();

        String playerName = StringArgumentType.getString(context, "player");
        List<String> lines = readDeathLines();
        Collections.reverse(lines);

        for (String line : lines) {
            // The match is a case-insensitive substring test on the newest-first list, so the most
            // recent death wins. The trailing " |" stops a prefix matching: "Ste" does not match
            // "Player: Steve | ...".
            if (line.toLowerCase().contains(("Player: " + playerName + " |").toLowerCase())) {
                String displayLine = cleanDisplayLine(line);
                context.getSource().m_288197_(() -> headerMessage("Last death for " + playerName + ":"), false);
                context.getSource().m_288197_(() -> listMessage(displayLine), false);
                return 1;
            }
        }

        // Returns 0 so the command reports failure when no line matches.
        context.getSource().m_81352_(errorMessage("No death found for " + playerName + "."));
        return 0;
    }

    private static int runOn(CommandContext<CommandSourceStack> context) {
        ensureLoaded();
        trackingEnabled = true;
        // saveSettings rewrites the whole file from the in-memory fields. Any hand edits made
        // since the last load are overwritten unless reload runs first.
        saveSettings();
        // Commands that change state pass true as the second argument of m_288197_; read-only ones
        // such as status and list pass false.
        context.getSource().m_288197_(() -> successMessage("Death tracking enabled."), true);
        return 1;
    }

    private static int runOff(CommandContext<CommandSourceStack> context) {
        ensureLoaded();
        trackingEnabled = false;
        saveSettings();
        context.getSource().m_288197_(() -> successMessage("Death tracking disabled."), true);
        return 1;
    }

    private static int runStatus(CommandContext<CommandSourceStack> context) {
        ensureLoaded();

        String tracking = trackingEnabled ? "enabled" : "disabled";
        // Reports current in-memory values, which can differ from the settings file if it was
        // edited without a reload.
        context.getSource().m_288197_(() -> infoMessage("Death tracking is " + tracking + ". Deaths per page: " + deathsPerPage + "."), false);
        context.getSource().m_288197_(() -> infoMessage(
                "Low-health alerts: " + onOff(lowHealthAlertsEnabled)
                        + " below " + lowHealthThresholdHearts + " hearts. "
                        + "PvP alerts: " + onOff(pvpFightAlertsEnabled)
                        + " after more than " + pvpHitThreshold + " hits in " + pvpHitWindowSeconds + "s."
        ), false);
        return 1;
    }

    private static int runReload(CommandContext<CommandSourceStack> context) {
        // Clearing the flag makes ensureLoaded recreate missing files and re-read every property,
        // replacing all in-memory settings.
        settingsLoaded = false;
        ensureLoaded();
        context.getSource().m_288197_(() -> successMessage("Reloaded PlayerDeathTracker settings."), true);
        return 1;
    }

    private static int runClear(CommandContext<CommandSourceStack> context) {
        ensureLoaded();
        try {
            // CREATE plus TRUNCATE_EXISTING empties the log, or creates it empty if missing;
            // settings are untouched.
            Files.writeString(DEATHS_FILE, "", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            context.getSource().m_288197_(() -> successMessage("Cleared all tracked deaths."), true);
            return 1;
        } catch (IOException e) {
            context.getSource().m_81352_(errorMessage("Failed to clear death log: " + e.getMessage()));
            return 0;
        }
    }

    private static int runAlertsOn(CommandContext<CommandSourceStack> context) {
        ensureLoaded();
        // Only the two alert flags change; trackingEnabled and announceToOps keep their values.
        lowHealthAlertsEnabled = true;
        pvpFightAlertsEnabled = true;
        saveSettings();
        context.getSource().m_288197_(() -> successMessage("All alert messages enabled."), true);
        return 1;
    }

    private static int runAlertsOff(CommandContext<CommandSourceStack> context) {
        ensureLoaded();
        lowHealthAlertsEnabled = false;
        pvpFightAlertsEnabled = false;
        saveSettings();
        context.getSource().m_288197_(() -> successMessage("All alert messages disabled."), true);
        return 1;
    }

    private static int runAlertsStatus(CommandContext<CommandSourceStack> context) {
        ensureLoaded();

        context.getSource().m_288197_(() -> infoMessage(
                "Low-health alerts: " + onOff(lowHealthAlertsEnabled)
                        + " | threshold: " + lowHealthThresholdHearts + " hearts"
                        + " | cooldown: " + lowHealthAlertCooldownSeconds + "s"
        ), false);

        context.getSource().m_288197_(() -> infoMessage(
                "PvP fight alerts: " + onOff(pvpFightAlertsEnabled)
                        + " | more than " + pvpHitThreshold + " hits"
                        + " | window: " + pvpHitWindowSeconds + "s"
                        + " | cooldown: " + pvpAlertCooldownSeconds + "s"
        ), false);

        return 1;
    }

    private static int runLowHealthAlertsOn(CommandContext<CommandSourceStack> context) {
        ensureLoaded();
        lowHealthAlertsEnabled = true;
        saveSettings();
        context.getSource().m_288197_(() -> successMessage("Low-health alert messages enabled."), true);
        return 1;
    }

    private static int runLowHealthAlertsOff(CommandContext<CommandSourceStack> context) {
        ensureLoaded();
        lowHealthAlertsEnabled = false;
        saveSettings();
        context.getSource().m_288197_(() -> successMessage("Low-health alert messages disabled."), true);
        return 1;
    }

    private static int runPvpAlertsOn(CommandContext<CommandSourceStack> context) {
        ensureLoaded();
        pvpFightAlertsEnabled = true;
        saveSettings();
        context.getSource().m_288197_(() -> successMessage("PvP fight alert messages enabled."), true);
        return 1;
    }

    private static int runPvpAlertsOff(CommandContext<CommandSourceStack> context) {
        ensureLoaded();
        pvpFightAlertsEnabled = false;
        saveSettings();
        context.getSource().m_288197_(() -> successMessage("PvP fight alert messages disabled."), true);
        return 1;
    }

    private static void checkLowHealthAlert(ServerPlayer player) {
        // Clearing the stored state here means the first low reading after respawn counts as a
        // fresh crossing.
        if (player.m_20194_() == null || !player.m_6084_()) {
            WAS_LOW_HEALTH.remove(player.m_20148_());
            return;
        }

        // Example: 3.0 hearts gives 6.0 health points.
        float thresholdHealth = (float) (lowHealthThresholdHearts * 2.0);
        // Both bounds are strict: health of exactly 0 (dying) or exactly the threshold is not low.
        // With 3.0 hearts, 5.5 is low and 6.0 is not.
        boolean isLow = player.m_21223_() > 0.0F && player.m_21223_() < thresholdHealth;
        boolean wasLow = WAS_LOW_HEALTH.getOrDefault(player.m_20148_(), false);

        // Stored before the cooldown check. A crossing suppressed by the cooldown still counts as
        // "was low" and is not retried on the following ticks.
        WAS_LOW_HEALTH.put(player.m_20148_(), isLow);

        // Only alert when the player crosses into low health
        if (!isLow || wasLow) {
            return;
        }

        long now = getServerTick(player.m_20194_());
        // Seconds become ticks at 20 per second, so 8 s gives 160 ticks. A negative value is
        // clamped to 0, meaning no cooldown.
        long cooldownTicks = Math.max(0, lowHealthAlertCooldownSeconds) * 20L;
        long lastAlert = LOW_HEALTH_LAST_ALERT_TICK.getOrDefault(player.m_20148_(), -999999L);

        // Example: last alert at tick 1000 with a cooldown of 160 blocks any crossing before tick
        // 1160.
        if (now - lastAlert < cooldownTicks) {
            return;
        }

        LOW_HEALTH_LAST_ALERT_TICK.put(player.m_20148_(), now);

        String name = player.m_36316_().getName();
        // Example: health 5.0 shows as "2.5". String.format uses the default locale, so the
        // decimal separator can vary.
        String hearts = String.format("%.1f", player.m_21223_() / 2.0F);
        int x = player.m_20183_().m_123341_();
        int y = player.m_20183_().m_123342_();
        int z = player.m_20183_().m_123343_();
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();

        notifyOps(player.m_20194_(),
                warnMessage("Low health: " + name + " dropped below " + lowHealthThresholdHearts + " hearts. Current: " + hearts + " hearts.")
                        .m_7220_(Component.m_237113_(" "))
                        .m_7220_(tpButton(x, y, z, dimension))
        );
    }

    private static void trackPvpHit(ServerPlayer attacker, ServerPlayer victim) {
        if (attacker.m_20194_() == null) {
            return;
        }

        // Example: 5 s gives a 100-tick window. A configured value below 1 is treated as 1 second.
        long now = getServerTick(attacker.m_20194_());
        long windowTicks = Math.max(1, pvpHitWindowSeconds) * 20L;

        // Hits are tracked per attacker/victim pair
        String key = attacker.m_20148_() + ">" + victim.m_20148_();
        List<Long> hits = PVP_HITS.computeIfAbsent(key, ignored -> new ArrayList<>());
        hits.add(now);

        Iterator<Long> iterator = hits.iterator();
        while (iterator.hasNext()) {
            long hitTick = iterator.next();
            // Pruning uses a strict comparison, so a hit exactly windowTicks old is kept. With a
            // 100-tick window, a hit at tick 0 survives a new hit at tick 100 and is dropped at
            // tick 101.
            if (now - hitTick > windowTicks) {
                iterator.remove();
            }
        }

        // Example: hits at ticks 0, 30, 60 and 90 with threshold 3 leave four entries at tick 90,
        // which exceeds 3 and continues to the alert.
        if (hits.size() <= pvpHitThreshold) {
            return;
        }

        long cooldownTicks = Math.max(0, pvpAlertCooldownSeconds) * 20L;
        long lastAlert = PVP_LAST_ALERT_TICK.getOrDefault(key, -999999L);

        // Hits keep accumulating during the cooldown. If the pair is still above the threshold
        // once it expires, the next hit alerts again.
        if (now - lastAlert < cooldownTicks) {
            return;
        }

        PVP_LAST_ALERT_TICK.put(key, now);

        // The teleport button points at the victim's position, not the attacker's.
        int x = victim.m_20183_().m_123341_();
        int y = victim.m_20183_().m_123342_();
        int z = victim.m_20183_().m_123343_();
        String dimension = victim.m_9236_().m_46472_().m_135782_().toString();

        notifyOps(attacker.m_20194_(),
                warnMessage("PvP fight detected: " + attacker.m_36316_().getName()
                        + " hit " + victim.m_36316_().getName()
                        + " " + hits.size() + " times in " + pvpHitWindowSeconds + "s.")
                        .m_7220_(Component.m_237113_(" "))
                        .m_7220_(tpButton(x, y, z, dimension))
        );
    }

    /**
     * A null server sends nothing. Each online player passing m_20310_(2) is sent m_6881_() of the
     * message rather than the shared instance.
     */
    private static void notifyOps(MinecraftServer server, MutableComponent message) {
        if (server == null) {
            return;
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_20310_(2)) {
                player.m_213846_(message.m_6881_());
            }
        }
    }

    private static MutableComponent tpButton(int x, int y, int z, String dimension) {
        String command = "/execute in " + dimension + " run tp @s " + x + " " + y + " " + z;
        return Component.m_237113_("[TP]").m_130938_(style ->
                style.m_131140_(ChatFormatting.AQUA)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                        .m_131144_(new HoverEvent(
                                HoverEvent.Action.f_130831_,
                                Component.m_237113_("Click to teleport to this location").m_130940_(ChatFormatting.YELLOW)
                        ))
        );
    }

    /**
     * Returns 0 when the server or its m_129783_() is missing. Cooldowns then measure against tick
     * 0, and the -999999 defaults still let a first alert through.
     */
    private static long getServerTick(MinecraftServer server) {
        if (server == null || server.m_129783_() == null) {
            return 0L;
        }

        return server.m_129783_().m_46467_();
    }

    /**
     * Lazy one-time setup, run on first use from any event handler or command method.
     */
    private static void ensureLoaded() {
        if (settingsLoaded) {
            return;
        }

        try {
            Files.createDirectories(CONFIG_FOLDER);
            if (!Files.exists(SETTINGS_FILE)) {
                // On first run this writes the current in-memory values, which are the field
                // initialisers, so an editable file exists before loadSettings reads it back.
                saveSettings();
            }
            if (!Files.exists(DEATHS_FILE)) {
                Files.writeString(DEATHS_FILE, "", StandardCharsets.UTF_8, StandardOpenOption.CREATE);
            }
            loadSettings();
            settingsLoaded = true;
        } catch (IOException ignored) {
            settingsLoaded = true;
        }
    }

    private static void loadSettings() {
        Properties properties = new Properties();

        try {
            // When the file is missing the Properties object stays empty, and every getProperty
            // below falls back to its default.
            if (Files.exists(SETTINGS_FILE)) {
                try (BufferedReader reader = Files.newBufferedReader(SETTINGS_FILE, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            }

            // If reading throws, every assignment below is skipped and all fields keep their
            // previous values.
            trackingEnabled = Boolean.parseBoolean(properties.getProperty("trackingEnabled", "true"));
            announceToOps = Boolean.parseBoolean(properties.getProperty("announceToOps", "false"));

            lowHealthAlertsEnabled = Boolean.parseBoolean(properties.getProperty("lowHealthAlertsEnabled", "true"));
            pvpFightAlertsEnabled = Boolean.parseBoolean(properties.getProperty("pvpFightAlertsEnabled", "true"));

            // Values are clamped rather than rejected, e.g. deathsPerPage=50 becomes 20 and 0
            // becomes 1.
            deathsPerPage = parseInt(properties.getProperty("deathsPerPage"), 8, 1, 20);
            lowHealthThresholdHearts = parseDouble(properties.getProperty("lowHealthThresholdHearts"), 3.0, 0.5, 20.0);
            lowHealthAlertCooldownSeconds = parseInt(properties.getProperty("lowHealthAlertCooldownSeconds"), 8, 0, 3600);

            pvpHitThreshold = parseInt(properties.getProperty("pvpHitThreshold"), 3, 1, 50);
            pvpHitWindowSeconds = parseInt(properties.getProperty("pvpHitWindowSeconds"), 5, 1, 300);
            pvpAlertCooldownSeconds = parseInt(properties.getProperty("pvpAlertCooldownSeconds"), 10, 0, 3600);

        } catch (IOException ignored) {
        }
    }

    private static void saveSettings() {
        try {
            Files.createDirectories(CONFIG_FOLDER);
            Properties properties = new Properties();

            properties.setProperty("trackingEnabled", Boolean.toString(trackingEnabled));
            properties.setProperty("deathsPerPage", Integer.toString(deathsPerPage));
            properties.setProperty("announceToOps", Boolean.toString(announceToOps));

            properties.setProperty("lowHealthAlertsEnabled", Boolean.toString(lowHealthAlertsEnabled));
            properties.setProperty("lowHealthThresholdHearts", Double.toString(lowHealthThresholdHearts));
            properties.setProperty("lowHealthAlertCooldownSeconds", Integer.toString(lowHealthAlertCooldownSeconds));

            properties.setProperty("pvpFightAlertsEnabled", Boolean.toString(pvpFightAlertsEnabled));
            properties.setProperty("pvpHitThreshold", Integer.toString(pvpHitThreshold));
            properties.setProperty("pvpHitWindowSeconds", Integer.toString(pvpHitWindowSeconds));
            properties.setProperty("pvpAlertCooldownSeconds", Integer.toString(pvpAlertCooldownSeconds));

            // Files.newBufferedWriter truncates an existing file by default, so the whole property
            // set is replaced. Write failures are swallowed and the in-memory values still apply.
            try (BufferedWriter writer = Files.newBufferedWriter(SETTINGS_FILE, StandardCharsets.UTF_8)) {
                properties.store(writer, "PlayerDeathTracker settings");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Out-of-range numbers are clamped, while unparsable ones, including null from a missing key,
     * return the fallback. Example: parseInt("abc", 8, 1, 20) gives 8, and parseInt("0", 8, 1, 20)
     * gives 1. The fallback itself is not clamped.
     */
    private static int parseInt(String raw, int fallback, int min, int max) {
        try {
            int value = Integer.parseInt(raw);
            return Math.max(min, Math.min(max, value));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Double.parseDouble(null) throws NullPointerException rather than NumberFormatException.
     * Catching Exception routes both cases to the fallback.
     */
    private static double parseDouble(String raw, double fallback, double min, double max) {
        try {
            double value = Double.parseDouble(raw);
            return Math.max(min, Math.min(max, value));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Each death is one line ended by the platform line separator. A write failure drops that
     * death silently without disturbing the game.
     */
    private static void appendDeathLine(String line) {
        try {
            Files.createDirectories(CONFIG_FOLDER);
            Files.writeString(
                    DEATHS_FILE,
                    line + System.lineSeparator(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND
            );
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns a new mutable list, which runList and runLast reverse in place. Lines are trimmed,
     * and blank lines or lines starting with "#" are skipped. A missing file or a read error
     * yields an empty list, which list reports as no deaths tracked.
     */
    private static List<String> readDeathLines() {
        try {
            if (!Files.exists(DEATHS_FILE)) {
                return new ArrayList<>();
            }

            List<String> rawLines = Files.readAllLines(DEATHS_FILE, StandardCharsets.UTF_8);
            List<String> result = new ArrayList<>();

            for (String line : rawLines) {
                if (line == null) {
                    continue;
                }

                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }

                result.add(trimmed);
            }

            return result;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Tries four sources in order, stopping at the first non-null entity: m_21188_, then m_21232_,
     * then m_7639_ and then m_7640_ of the source from m_21225_. When all are null the killer is
     * logged as "Environment".
     */
    private static String getKillerName(ServerPlayer player) {
        Entity killer = player.m_21188_();

        if (killer == null) {
            killer = player.m_21232_();
        }

        if (killer == null && player.m_21225_() != null) {
            killer = player.m_21225_().m_7639_();
        }

        if (killer == null && player.m_21225_() != null) {
            killer = player.m_21225_().m_7640_();
        }

        if (killer == null) {
            return "Environment";
        }

        return safe(killer.m_7755_().getString());
    }

    // Strips location details from a stored line for chat display
    private static String cleanDisplayLine(String line) {
        // Trace for a stored line "... Player: Steve | Coords: x=1, y=2, z=3 | Dimension:
        // minecraft:overworld | Killer: Zombie | Reason: R". The Coords and Dimension segments
        // each become a single space before the next "|", leaving "... Player: Steve | Killer:
        // Zombie | Reason: R".
        if (line == null) {
            return "";
        }

        return line
                .replaceAll("\\s*\\| UUID: [^|]+", "")
                .replaceAll("\\s*\\| Coords: [^|]+", " ")
                .replaceAll("\\s*\\| Dimension: [^|]+", " ")
                .trim();
    }

    /**
     * Example: "Slain\nby Zombie" becomes "Slain by Zombie", while null or whitespace-only text
     * becomes "Unknown".
     */
    private static String safe(String text) {
        if (text == null || text.isBlank()) {
            return "Unknown";
        }

        return text.replace("\n", " ")
                .replace("\r", " ")
                .replace("\t", " ")
                .trim();
    }

    private static String onOff(boolean value) {
        return value ? "on" : "off";
    }

    /**
     * Builds the gray "[", bold red "DeathTracker" and gray "] " prefix. A fresh component is
     * built on each call, so appending to one message never changes another.
     */
    private static MutableComponent prefix() {
        return Component.m_237113_("[")
                .m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_("DeathTracker")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ")
                        .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * The message helpers below all start from prefix() and differ only in the formatting of the
     * appended text.
     */
    private static MutableComponent successMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GREEN));
    }

    private static MutableComponent infoMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW));
    }

    private static MutableComponent warnMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GOLD));
    }

    private static MutableComponent errorMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
    }

    private static MutableComponent headerMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
    }

    private static MutableComponent listMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY));
    }
}
