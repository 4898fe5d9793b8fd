/*
 * Runs the mod end to end on the scripted console server. Each test hands console lines to
 * Launcher.run, which loads the mod only on its first call in the JVM, and then searches the
 * captured UTF-8 output. Expected text must end a line, and list prints each player's block
 * position, game mode, and either the team name with its color or no team.
 */
package dev.dravevo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.impl.launch.Launcher;

import org.junit.jupiter.api.Test;

final class DraveVoModTest {
    /**
     * Bob, an op, turns on staff AFK at 2 64 2 and then moves to 9 70 9, and wait 0 fires one tick
     * without sleeping.
     */
    private static final String STAFF_AFK = "join Bob op\nmove Bob 2 64 2\nBob /staffafk\nmove Bob 9 70 9\nwait 0\n";
    private static final String AFK = "Alice <- [aqua] You are now AFK \ue33c";

    private static String play(String lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Launcher.run(new BufferedReader(new StringReader(lines)), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void assertShows(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line + "\n"), line);
        }
    }

    @Test
    void afkGraysThePlayerUntilTheyMove() throws Exception {
        String out = play("join Alice\nteam Alice red\njoin Bob\nAlice /afk\nlist\nmove Alice 3 64 0\nwait 0\nlist\n");

        assertShows(out, AFK, "Alice <- sound entity.sniffer.idle pitch 1.5", "Alice 0 64 0 SURVIVAL dravevo_afk GRAY",
            "Bob <- player info [UPDATE_DISPLAY_NAME, UPDATE_LISTED] [Alice SURVIVAL [gray] Alice listed]");
        // Only Alice, the player who went AFK, may receive the sound.
        assertFalse(out.contains("Bob <- sound"));
        // Cutting the output at Bob's line from the first list skips everything before it, so
        // these checks see only the state after Alice moved.
        assertShows(out.substring(out.indexOf("Bob 0 64 0")), "Alice 3 64 0 SURVIVAL red null",
            "Bob <- player info [UPDATE_DISPLAY_NAME, UPDATE_LISTED] [Alice SURVIVAL null listed]");
    }

    @Test
    void playerOnOneBlockForFiveMinutesGoesAfk() throws Exception {
        // wait 301 sleeps 301 real seconds before its single tick, so this test takes over five
        // minutes.
        assertShows(play("join Alice\nwait 301\nlist\n"), AFK, "Alice 0 64 0 SURVIVAL dravevo_afk GRAY");
    }

    @Test
    void staffAfkHidesSpectatorUntilToggledBack() throws Exception {
        assertShows(play("join Alice\n" + STAFF_AFK + "list\nBob /staffafk\nlist\n"),
            "Alice <- player info [UPDATE_GAME_MODE] [Bob SURVIVAL null listed]\nAlice <- player info [UPDATE_DISPLAY_NAME, UPDATE_LISTED] [Bob SPECTATOR [gray] Bob listed]",
            "Bob <- [#9863e7] ⏵ [green] Staff AFK mode enabled",
            "Bob 9 70 9 SPECTATOR dravevo_afk GRAY", "Bob <- [#9863e7] ⏵ [red] Staff AFK mode disabled", "Bob 2 64 2 SURVIVAL no team");
    }

    @Test
    void staffAfkNeedsOpAndAPlayer() throws Exception {
        // Alice is not an op, so the command's requirement hides it from her, and the bare line
        // has no player name, so it runs as the console, which has no player.
        assertShows(play("join Alice\nAlice /staffafk\n/staffafk\nlist\n"), "Alice <- Unknown or incomplete command",
            "\nA player is required to run this command here", "Alice 0 64 0 SURVIVAL no team");
    }

    @Test
    void joinSeesStaffFormerModeAndRejoinRestoresStaff() throws Exception {
        // After leaving during staff AFK and rejoining, Bob must be back in survival at 2 64 2
        // with no team.
        assertShows(play(STAFF_AFK + "join Alice\nleave Alice\nleave Bob\njoin Bob\nlist\n"),
            "Alice <- player info [UPDATE_GAME_MODE] [Bob SURVIVAL [gray] Bob listed]", "Bob 2 64 2 SURVIVAL no team");
    }

    @Test
    void stopRestoresStaff() throws Exception {
        // With no stop line, the end of input still fires the stopping event, and its last output
        // must be Bob's survival update.
        assertTrue(play(STAFF_AFK).endsWith("Bob <- player info [UPDATE_GAME_MODE] [Bob SURVIVAL [gray] Bob listed]\n"));
    }

    @Test
    void afkDuringStaffAfkRestoresStaffStateFirst() throws Exception {
        assertShows(play(STAFF_AFK + "Bob /afk\nlist\n"), "Bob 2 64 2 SURVIVAL dravevo_afk GRAY");
    }
}
