/*
 * Each test feeds one batch of action lines to Main.run, then checks the printed console text, the
 * death log and the settings file under DIR. Every run() call builds a new server, so players must
 * join again within each call, while the files on disk carry over between calls. reset() restores
 * default settings and an empty log before each test, and time passes through tick actions.
 */
package net.mcreator.playerdeathtracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the mod through the stand-in server: loaded from mods.toml and its annotations, fed action
 * lines, read from what players and the console receive and from the mod's files. The mod keeps its
 * state for the life of the JVM, so each test has its own players and starts from default settings
 * and an empty log.
 */
class PlayerDeathTrackerManagerTest {

    /**
     * Relative to the working directory; the mod's settings.properties and player_deaths.txt are
     * read from here.
     */
    private static final Path DIR = Path.of("config", "playerdeathtracker");
    private static final String TP = "  {[TP] runs /execute in ";

    /**
     * Output lines start with the receiver's name, such as "Server: " for slash lines and a
     * player's name for messages sent to that player.
     */
    private static String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Overwrites the whole file, so any key left out takes its default once the reload command
     * makes the mod reread the file.
     */
    private static void settings(String text) throws Exception {
        Files.writeString(DIR.resolve("settings.properties"), text);
        run("/playerdeathtracker reload");
    }

    private static long count(String out, String text) {
        return out.lines().filter(line -> line.contains(text)).count();
    }

    @BeforeEach
    void reset() throws Exception {
        Files.createDirectories(DIR);
        settings("");
        // Leaves the log file in place but empty, which later tests compare directly with "".
        run("/playerdeathtracker clear");
    }

    @Test
    void deathLogNamesKillerPlayerMobOrEnvironment() throws Exception {
        // LogB dies to two 10-point Zombie hits; Zombie is a made-up entity because no player has
        // that name. The heal is needed because Main refuses to hurt a player who is not alive.
        run("join LogA", "join LogB", "move LogA 10.5 70 -4.5 minecraft:the_nether", "hurt LogA LogB 25",
                "hurt LogB Zombie 10", "hurt LogB Zombie 10", "heal LogA 20", "hurt LogA none 20");
        List<String> log = Files.readAllLines(DIR.resolve("player_deaths.txt"));
        assertEquals(3, log.size(), log.toString());
        // Block coordinates are floored: 10.5 becomes 10 and -4.5 becomes -5.
        assertTrue(log.get(0).endsWith("] Player: LogA | Coords: x=10, y=70, z=-5 | Dimension: minecraft:the_nether | Killer: LogB | Reason: LogA was slain by LogB"), log.get(0));
        assertTrue(log.get(1).endsWith("Player: LogB | Coords: x=0, y=64, z=0 | Dimension: minecraft:overworld | Killer: Zombie | Reason: LogB was slain by Zombie"), log.get(1));
        assertTrue(log.get(2).endsWith("| Killer: Environment | Reason: LogA died"), log.get(2));
    }

    @Test
    void deathIsAnnouncedToOperatorsOnly() throws Exception {
        settings("announceToOps=true");
        String out = run("join AnnOp op", "join AnnPlain", "move AnnPlain 3 40 7", "hurt AnnPlain none 20");
        assertTrue(out.contains("AnnOp: [DeathTracker] Tracked death: AnnPlain. [TP]" + TP + "minecraft:overworld run tp @s 3 40 7}"), out);
        // No line starts with the victim's name, so the victim, who is not an operator, receives
        // nothing.
        assertFalse(out.contains("AnnPlain:"), out);
    }

    @Test
    void listPagesNewestFirstAndClampsThePage() throws Exception {
        assertTrue(run("/playerdeathtracker list").contains("No deaths have been tracked yet."));
        settings("deathsPerPage=2");
        // Three deaths at two per page give ceil(3/2) = 2 pages; page 9 is clamped to page 2
        // rather than failing.
        String out = run("join ListA", "join ListB", "join ListC", "hurt ListA none 20", "hurt ListB none 20",
                "hurt ListC none 20", "/playerdeathtracker list", "/playerdeathtracker list 9", "/playerdeathtracker list 0");
        assertTrue(out.contains("Death list page 1/2 (3 total)"), out);
        assertTrue(out.indexOf("Player: ListC") < out.indexOf("Player: ListB"), out);
        assertTrue(out.indexOf("Death list page 2/2 (3 total)") < out.indexOf("Player: ListA | Killer: Environment | Reason: ListA died"), out);
        assertFalse(out.contains("Coords") || out.contains("Dimension"), out);
        // The argument's minimum of 1 rejects page 0 before the mod runs, and the console gets the
        // parser's message.
        assertTrue(out.contains("Server: Integer must not be less than 1, found 0"), out);
    }

    @Test
    void lastFindsNewestDeathIgnoringCaseAndSuggestsOnlineNames() throws Exception {
        String out = run("join LastOp op", "join LastA", "join LastAB", "hurt LastA Zombie 20", "heal LastA 20", "hurt LastA none 20",
                "hurt LastAB Zombie 20",
                "LastOp /playerdeathtracker last lasta", "LastOp /playerdeathtracker last Ghost",
                "suggest LastOp /playerdeathtracker last la");
        // The name is echoed as typed; the entry starts on the next line with its bracketed
        // prefix.
        assertTrue(out.contains("LastOp: [DeathTracker] Last death for lasta:\nLastOp: [DeathTracker] ["), out);
        assertTrue(out.contains("Player: LastA | Killer: Environment"), out);
        assertFalse(out.contains("Killer: Zombie"), out);
        assertTrue(out.contains("LastOp: [DeathTracker] No death found for Ghost."), out);
        // The prefix "la" matches regardless of case, and the names come in the order the players
        // joined.
        assertTrue(out.contains("Suggestions for LastOp: LastOp, LastA, LastAB"), out);
    }

    @Test
    void offStopsTheLogAndSurvivesReload() throws Exception {
        // off is saved before reload, so the reread file keeps tracking off and OffA's death goes
        // unlogged.
        run("/playerdeathtracker off", "/playerdeathtracker reload", "join OffA", "hurt OffA none 20");
        assertTrue(Files.readString(DIR.resolve("settings.properties")).contains("trackingEnabled=false"));
        assertEquals("", Files.readString(DIR.resolve("player_deaths.txt")));
        run("/playerdeathtracker on", "join OnA", "hurt OnA none 20");
        assertTrue(Files.readString(DIR.resolve("player_deaths.txt")).contains("Player: OnA"));
    }

    @Test
    void statusReportsTrackingAndAlerts() throws Exception {
        String out = run("/playerdeathtracker status");
        assertTrue(out.contains("Server: [DeathTracker] Death tracking is enabled. Deaths per page: 8.\n"
                + "Server: [DeathTracker] Low-health alerts: on below 3.0 hearts. PvP alerts: on after more than 3 hits in 5s."), out);
    }

    @Test
    void reloadClampsNumbersAndFallsBackOnWords() throws Exception {
        // 50 is clamped to 20, the word "many" falls back to the default 3, and 0.1 hearts is
        // raised to 0.5.
        settings("deathsPerPage=50\npvpHitThreshold=many\nlowHealthThresholdHearts=0.1");
        assertTrue(run("/playerdeathtracker status").contains("Deaths per page: 20.\nServer: [DeathTracker] Low-health alerts: on below 0.5 hearts. PvP alerts: on after more than 3 hits"));
    }

    @Test
    void clearEmptiesTheLog() throws Exception {
        String out = run("join ClearA", "hurt ClearA none 20", "/playerdeathtracker clear", "/playerdeathtracker list");
        assertTrue(out.contains("Cleared all tracked deaths.\nServer: [DeathTracker] No deaths have been tracked yet."), out);
        assertEquals("", Files.readString(DIR.resolve("player_deaths.txt")));
    }

    @Test
    void alertSwitchesAreReportedAndSaved() throws Exception {
        String out = run("/playerdeathtracker alerts off", "/playerdeathtracker alerts pvp on", "/playerdeathtracker alerts status");
        assertTrue(out.contains("Low-health alerts: off | threshold: 3.0 hearts | cooldown: 8s\nServer: [DeathTracker] PvP fight alerts: on | more than 3 hits | window: 5s | cooldown: 10s"), out);
        String saved = Files.readString(DIR.resolve("settings.properties"));
        assertTrue(saved.contains("lowHealthAlertsEnabled=false") && saved.contains("pvpFightAlertsEnabled=true"), saved);
        assertTrue(run("/playerdeathtracker alerts lowhealth on", "/playerdeathtracker status").contains("Low-health alerts: on"));
    }

    @Test
    void lowHealthAlertsOncePerDropWithCooldown() throws Exception {
        // From 20 health, 15 damage leaves 5 health, shown as 2.5 hearts, which is below the 3.0
        // threshold.
        String out = run("join LowOp op", "join LowA", "move LowA 5 60 5",
                "hurt LowA none 15", "tick 2",        // alert, once for the drop
                "heal LowA 10", "tick", "hurt LowA none 12", "tick 200",  // a second drop inside the 8 s cooldown
                "heal LowA 20", "tick", "hurt LowA none 16", "tick");     // a third drop after it
        // Three drops give two alerts. Healing to 15 and then taking 12 damage leaves 1.5 hearts
        // inside the cooldown, and staying that low past the cooldown brings no late alert. From
        // full health, 16 damage leaves 2.0 hearts and alerts again.
        assertEquals(2, count(out, "LowOp: [DeathTracker] Low health: LowA dropped below 3.0 hearts."), out);
        assertTrue(out.contains("Current: 2.5 hearts. [TP]" + TP + "minecraft:overworld run tp @s 5 60 5}"), out);
        assertTrue(out.contains("Current: 2.0 hearts."), out);
        assertFalse(out.contains("LowA:"), out);
        // With low-health alerts switched off, a drop to 2.5 hearts brings no alert.
        assertFalse(run("join LowOp2 op", "/playerdeathtracker alerts lowhealth off", "hurt LowOp2 none 15", "tick").contains("Low health"));
    }

    @Test
    void pvpAlertAfterMoreThanThresholdHitsInsideWindow() throws Exception {
        String hit = "hurt PvpB PvpA 0";
        String out = run("join PvpOp op", "join PvpA", "join PvpB", "move PvpB 8 65 8",
                hit, hit, hit, "hurt PvpB PvpB 0", "hurt PvpB Zombie 0",  // three hits, self and mob hits never count
                "tick 101", hit, hit, hit, hit,                          // older hits dropped: the fourth new hit alerts
                hit,                                                     // held back by the cooldown
                "tick 200", hit, hit, hit, hit);                         // after the cooldown, alerts again
        // 101 ticks is just past the 5 s window at 20 ticks a second, so the first three hits drop
        // out and four new ones exceed the threshold of 3. The 200 ticks that follow pass the 10 s
        // cooldown.
        assertEquals(2, count(out, "PvP fight detected"), out);
        assertEquals(2, count(out, "PvpOp: [DeathTracker] PvP fight detected: PvpA hit PvpB 4 times in 5s. [TP]" + TP + "minecraft:overworld run tp @s 8 65 8}"), out);
        assertFalse(out.contains("PvpA:") || out.contains("PvpB:"), out);
    }

    @Test
    void commandsAreUnknownToPlayersWhoAreNotOperators() throws Exception {
        String out = run("join PlainA", "PlainA /playerdeathtracker status", "suggest PlainA /player");
        // For a player who is not an operator, the command's requirement fails, so the node counts
        // as absent and completion offers nothing.
        assertTrue(out.contains("PlainA: Unknown or incomplete command"), out);
        assertTrue(out.contains("Suggestions for PlainA: (none)"), out);
        assertFalse(out.contains("Death tracking"), out);
    }
}
