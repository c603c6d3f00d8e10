package net.mcreator.playerdeathtracker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;

/**
 * Drives the mod through the stand-in server: loaded from mods.toml and its annotations, fed action
 * lines, read from what players and the console receive.
 */
class PlayerDeathTrackerManagerTest {

    private static String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void consoleStatusReportsTracking() throws Exception {
        String out = run("/playerdeathtracker status");
        assertTrue(out.contains("Server: [DeathTracker] Death tracking is enabled. Deaths per page: 8."), out);
    }
}
