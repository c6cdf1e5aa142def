/*
 * Runs the plugin end to end. Each test builds a StandInServer on a fresh temporary folder; the
 * server reads plugin.yml and the main class from the test class path and enables the plugin at
 * once. Tests then send console lines such as join, as, tab, spawn, op and quit. They check the
 * text each line printed, or the YAML files the plugin wrote under plugins/MelnoNix. Anything the
 * plugin must read at enable, such as an edited config.yml or a player file, has to be on disk
 * before start is called.
 */
package com.melnonix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * The jobs of the plug-in, each through the stand-in server that loads it from the class path.
 */
class MelnoNixPluginTest {

    /**
     * A new folder for each test, so config.yml and player files never carry over from one test to
     * the next.
     */
    @TempDir
    File folder;
    /**
     * Replaced on every start, so a test that restarts gets a new server over the same folder, and
     * that server reads back what the last one saved.
     */
    private StandInServer server;

    @AfterEach
    void stopServer() {
        server.stop();
    }

    private void start() throws Exception {
        server = new StandInServer(folder);
        server.load(getClass().getClassLoader());
    }

    private Path dataFile(final String name) {
        return folder.toPath().resolve("plugins/MelnoNix/" + name);
    }

    private Path alexFile() {
        // Derived the same way as the server's online players, so this is the file the plugin
        // keeps for Alex.
        final UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
        return dataFile("players/" + uuid + ".yml");
    }

    /** Writes the jar's config.yml with one text replaced, before the plug-in is enabled. */
    private void config(final String text, final String replacement) throws Exception {
        // Reads the packaged config.yml from the class path. saveDefaultConfig copies only when
        // the data folder has no config.yml, so the edited copy written here is kept.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            final String config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Files.createDirectories(dataFile(""));
            Files.writeString(dataFile("config.yml"), config.replace(text, replacement));
        }
    }

    /** Runs a console line and checks that what it printed holds the expected text. */
    private void expect(final String line, final String expected) {
        final String output = server.console(line);
        assertTrue(output.contains(expected), line + " printed: " + output);
    }

    @Test
    void enableWritesConfigAndFallsBackTo32Chunks() throws Exception {
        start();
        assertTrue(Files.readString(dataFile("config.yml")).contains("player-range-chunks: 32"));
        server.stop();
        // The config is rewritten only after the first server has stopped, so the new server
        // enables the plugin with a range of 0 and the spawns below test its fallback.
        config("player-range-chunks: 32", "player-range-chunks: 0");
        start();
        expect("join Alex 0 64 0", "Alex joined");
        expect("as Alex mobdisable zombie", "disabled for §fzombie");
        // 32 chunks are 512 blocks; a player exactly at the edge counts, one block further does not.
        expect("spawn ZOMBIE NATURAL 512 64 0", "ZOMBIE spawn cancelled");
        // 513 blocks is beyond 32 × 16 = 512, so Alex is out of range and the default all: true
        // lets the zombie spawn.
        expect("spawn ZOMBIE NATURAL 513 64 0", "ZOMBIE spawned");
        expect("as Alex melnonix zombie", "enabled for §fzombie");
        expect("spawn ZOMBIE NATURAL 512 64 0", "ZOMBIE spawned");
    }

    @Test
    void melnonixEnablesMobCategoryAndAll() throws Exception {
        start();
        server.console("join Alex 0 64 0");
        expect("as Alex melnonix Creeper", "enabled for §fcreeper");
        expect("as Alex melnonix water", "enabled for category §fwater");
        expect("as Alex melnonix all", "enabled for §fall mobs");
        // The whole file is compared, so key order, block layout and case all matter. The mob
        // typed as Creeper is saved under its upper-case type name CREEPER.
        assertEquals("all: true\ncategories:\n  water: true\nmobs:\n  CREEPER: true\n", Files.readString(alexFile()));
    }

    @Test
    void mobdisableDisablesMobCategoryAndAll() throws Exception {
        start();
        server.console("join Alex 0 64 0");
        expect("as Alex mobdisable cave_spider", "disabled for §fcave spider");
        expect("as Alex mobdisable HOSTILE", "disabled for category §fhostile");
        expect("as Alex mobdisable all", "disabled for §fall mobs");
        // HOSTILE was typed in upper case but is saved as hostile, while cave_spider becomes
        // CAVE_SPIDER.
        assertEquals("all: false\ncategories:\n  hostile: false\nmobs:\n  CAVE_SPIDER: false\n",
            Files.readString(alexFile()));
    }

    @Test
    void statusListsOwnSettings() throws Exception {
        start();
        server.console("join Alex 0 64 0");
        server.console("as Alex mobdisable zombie");
        server.console("as Alex melnonix nether");
        final String status = server.console("as Alex melnonix status");
        assertTrue(status.contains("Mob settings of Alex"), status);
        assertTrue(status.contains("All mobs: §ftrue"), status);
        assertTrue(status.contains("nether: §aEnabled"), status);
        assertTrue(status.contains("zombie: §cDisabled"), status);
        expect("as Alex melnonix status Bob", "Player lookup not yet implemented.");
    }

    @Test
    void reloadNeedsPermissionAndRereadsPlayerFiles() throws Exception {
        start();
        server.console("join Alex 0 64 0");
        // Written while Alex is online, so the plugin still holds the settings it read at join,
        // and the cow spawn below is not yet affected.
        Files.writeString(alexFile(), "mobs:\n  COW: false\n");
        expect("as Alex melnonix reload", "don't have permission");
        expect("spawn COW NATURAL 0 64 0", "COW spawned");
        // Once Alex is an op he has every permission whose plugin.yml default is not false, and
        // the reload then rereads his file, which now holds COW: false.
        server.console("op Alex");
        expect("as Alex melnonix reload", "player settings reloaded");
        expect("spawn COW NATURAL 0 64 0", "COW spawn cancelled");
    }

    @Test
    void helpUnknownMobAndConsole() throws Exception {
        start();
        server.console("join Alex 0 64 0");
        expect("as Alex melnonix", "MelnoNix Help");
        expect("as Alex mobdisable", "MobDisable Help");
        expect("as Alex melnonix dragonfly", "Unknown mob or category: §fdragonfly");
        expect("as Alex mobdisable player", "Unknown mob or category: §fplayer");
        // The console's hasPermission always returns true, so this refusal does not rest on a
        // permission check.
        expect("melnonix status", "don't have permission");
        expect("mobdisable zombie", "don't have permission");
    }

    @Test
    void tabCompletesFirstArgument() throws Exception {
        start();
        server.console("join Alex 0 64 0");
        // The typed text is lowercased before matching and results come back sorted; status is
        // offered only for melnonix.
        expect("tab Alex melnonix ST", "[status, stray]");
        expect("tab Alex mobdisable st", "[stray]");
        expect("tab Alex melnonix ho", "[hoglin, horse, hostile]");
        expect("tab Alex melnonix zombie z", "[]");
    }

    @Test
    void spawnControlByRangePlayersDefaultAndReason() throws Exception {
        config("all: true", "all: false");
        start();
        server.console("join Alex 0 64 0");
        server.console("join Bob 20 64 0");
        server.console("as Alex mobdisable zombie");
        // Both players are within 10 blocks. Alex forbids zombies, and Bob has no setting, which
        // under the false default does not allow them either.
        expect("spawn ZOMBIE NATURAL 10 64 0", "ZOMBIE spawn cancelled");
        server.console("as Bob melnonix zombie");
        // Bob now allows zombies while Alex still forbids them, and the spawn goes through, so one
        // allowing player in range is enough.
        expect("spawn ZOMBIE NATURAL 10 64 0", "ZOMBIE spawned");
        // No player in range: defaults.all (false here) decides.
        expect("spawn ZOMBIE NATURAL 5000 64 0", "ZOMBIE spawn cancelled");
        // Spawners are not controlled by default; a reason the listener does not name follows natural.
        expect("spawn ZOMBIE SPAWNER 5000 64 0", "ZOMBIE spawned");
        expect("spawn ZOMBIE CUSTOM 5000 64 0", "ZOMBIE spawn cancelled");
        // WARDEN is hostile and boss: a disabled category wins over the others, a set one over unset ones.
        server.console("as Alex melnonix all");
        server.console("as Alex mobdisable hostile");
        // Alex allows all mobs but forbids hostile, and Bob has nothing that allows WARDEN, so the
        // spawn is cancelled.
        expect("spawn WARDEN NATURAL 10 64 0", "WARDEN spawn cancelled");
        server.console("as Bob melnonix hostile");
        expect("spawn WARDEN NATURAL 10 64 0", "WARDEN spawned");
    }

    @Test
    void joinQuitAndStopSaveAndRestartReadsBack() throws Exception {
        start();
        server.console("join Alex 0 64 0");
        server.console("as Alex mobdisable zombie");
        // Deleted while Alex is online, so the file that appears next can only come from the save
        // on quit.
        Files.delete(alexFile());
        server.console("quit Alex");
        assertTrue(Files.readString(alexFile()).contains("ZOMBIE: false"));
        server.console("join Alex 0 64 0");
        Files.delete(alexFile());
        server.stop();
        assertTrue(Files.readString(alexFile()).contains("ZOMBIE: false"));
        start();
        server.console("join Alex 0 64 0");
        expect("spawn ZOMBIE NATURAL 0 64 0", "ZOMBIE spawn cancelled");
    }

    @Test
    void unknownMobInPlayerFileIsDroppedWithWarning() throws Exception {
        final List<String> warnings = new ArrayList<>();
        // JavaPlugin.init names the plugin's logger after plugin.yml's name, so this logger
        // receives the plugin's warnings.
        final Logger logger = Logger.getLogger("MelnoNix");
        final Handler handler = new Handler() {
            @Override
            public void publish(final LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        try {
            Files.createDirectories(alexFile().getParent());
            Files.writeString(alexFile(), "mobs:\n  DRAGONFLY: false\n  ZOMBIE: false\n");
            start();
            server.console("join Alex 0 64 0");
            server.console("quit Alex");
        } finally {
            // Loggers are shared across the whole JVM, so the handler is removed even when the run
            // throws.
            logger.removeHandler(handler);
        }
        assertTrue(warnings.contains("Unknown EntityType in saved data: DRAGONFLY"), warnings.toString());
        // The save on quit writes back only the entries that were understood, so the unknown key
        // is gone.
        assertEquals("mobs:\n  ZOMBIE: false\n", Files.readString(alexFile()));
    }
}
