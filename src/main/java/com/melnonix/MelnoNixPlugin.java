/*
 * Bootstraps per-player mob spawn control. onEnable writes the default config.yml if it is absent
 * and reads the range, the default and the spawn-control flags into fields. It then loads the
 * message texts and builds the category manager, data storage and settings manager, handing them
 * with those flags to the command executors and listeners. The order matters because each later
 * step takes objects or values made by an earlier one. onDisable flushes every player's settings,
 * and any exception during startup is logged before the plugin disables itself.
 */
package com.melnonix;

import com.melnonix.command.MobDisableCommand;
import com.melnonix.command.MelnoNixCommand;
import com.melnonix.command.MelnoNixTabCompleter;
import com.melnonix.listener.MobSpawnListener;
import com.melnonix.listener.PlayerListener;
import com.melnonix.manager.MobCategoryManager;
import com.melnonix.manager.PlayerSettingsManager;
import com.melnonix.storage.PlayerDataStorage;
import com.melnonix.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * MelnoNix - Per-player mob spawn control plugin.
 * Main plugin class responsible for initializing all components.
 */
public class MelnoNixPlugin extends JavaPlugin {

    /**
     * Assigned in onEnable; they stay null before that, or if startup throws before reaching them,
     * and the getters below pass that null through.
     */
    private MobCategoryManager categoryManager;
    private PlayerDataStorage dataStorage;
    private PlayerSettingsManager settingsManager;
    
    // Configuration values
    private int playerRangeChunks;
    /**
     * Read once by loadConfiguration and passed by value to the commands and the spawn listener;
     * defaultAllMobs is what status reports when a player has made no all-mobs choice.
     */
    private boolean defaultAllMobs;
    private boolean controlNatural;
    private boolean controlSpawners;
    private boolean controlBreeding;
    private boolean controlRaids;
    private boolean controlCommands;

    @Override
    public void onEnable() {
        // Every step from config load to listener registration sits in one try, so a failure at
        // any step stops the plugin instead of leaving it partly wired.
        try {
            getLogger().info("=====================================");
            getLogger().info("MelnoNix v1.0.0 - Initializing");
            getLogger().info("Target: Paper 1.21.11 / Java 21");
            getLogger().info("=====================================");

            // Save default config
            saveDefaultConfig();
            
            // Load configuration
            loadConfiguration();
            
            // Initialize MessageUtil
            MessageUtil.loadMessages(getConfig());
            
            // Initialize managers
            categoryManager = new MobCategoryManager();
            dataStorage = new PlayerDataStorage(this);
            // Built after loadConfiguration so it receives the configured defaultAllMobs, and
            // before registerCommands and registerListeners, which both take it.
            settingsManager = new PlayerSettingsManager(this, dataStorage, categoryManager, defaultAllMobs);
            
            // Register commands
            registerCommands();
            
            // Register event listeners
            registerListeners();
            
            getLogger().info("MelnoNix successfully loaded!");
            getLogger().info("Player range: " + playerRangeChunks + " chunks");
            getLogger().info("Default mobs: " + (defaultAllMobs ? "ENABLED" : "DISABLED"));
            
        } catch (Exception e) {
            getLogger().severe("Failed to initialize MelnoNix!");
            e.printStackTrace();
            // Disabling from inside onEnable makes the server run onDisable, where settingsManager
            // may still be null if the exception came before it was assigned.
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        try {
            // Save all player settings
            if (settingsManager != null) {
                // Persists the settings held in memory on shutdown; skipped when startup failed
                // before the manager existed.
                settingsManager.saveAllSettings();
            }
            
            getLogger().info("MelnoNix disabled - all player settings saved.");
            
        } catch (Exception e) {
            getLogger().severe("Error during plugin shutdown!");
            e.printStackTrace();
        }
    }

    /**
     * Loads configuration values from config.yml.
     */
    private void loadConfiguration() {
        FileConfiguration config = getConfig();
        
        // Missing keys fall back to the literals given here: 32 chunks, all mobs on by default,
        // and only natural spawns controlled.
        playerRangeChunks = config.getInt("settings.player-range-chunks", 32);
        defaultAllMobs = config.getBoolean("defaults.all", true);
        
        controlNatural = config.getBoolean("spawn-control.natural", true);
        controlSpawners = config.getBoolean("spawn-control.spawners", false);
        controlBreeding = config.getBoolean("spawn-control.breeding", false);
        controlRaids = config.getBoolean("spawn-control.raids", false);
        controlCommands = config.getBoolean("spawn-control.commands", false);
        
        // Validate configuration
        if (playerRangeChunks < 1) {
            // Only a lower bound is checked: 0 or -4 becomes 32, while any positive value such as
            // 500 is kept as is.
            playerRangeChunks = 32;
            getLogger().warning("Invalid player-range-chunks, using default: 32");
        }
    }

    /**
     * Registers plugin commands.
     */
    private void registerCommands() {
        // Config values are copied into the commands and listeners here. Editing config.yml has no
        // effect until the plugin is enabled again, and /melnonix reload does not re-read them.
        MelnoNixCommand melnoNixCmd = new MelnoNixCommand(settingsManager, categoryManager, defaultAllMobs);
        MobDisableCommand mobDisableCmd = new MobDisableCommand(settingsManager, categoryManager);
        // One tab completer instance serves both commands and needs only the category manager.
        MelnoNixTabCompleter tabCompleter = new MelnoNixTabCompleter(categoryManager);
        
        getCommand("melnonix").setExecutor(melnoNixCmd);
        getCommand("melnonix").setTabCompleter(tabCompleter);
        getCommand("mobdisable").setExecutor(mobDisableCmd);
        getCommand("mobdisable").setTabCompleter(tabCompleter);
        
        getLogger().info("Commands registered: /melnonix, /mobdisable");
    }

    /**
     * Registers event listeners.
     */
    private void registerListeners() {
        // The range and each spawn-control flag go in as separate positional arguments, so their
        // order must match the listener constructor's parameter order.
        MobSpawnListener spawnListener = new MobSpawnListener(
            this,
            settingsManager,
            categoryManager,
            playerRangeChunks,
            controlNatural,
            controlSpawners,
            controlBreeding,
            controlRaids,
            controlCommands,
            defaultAllMobs
        );
        
        PlayerListener playerListener = new PlayerListener(settingsManager);
        
        getServer().getPluginManager().registerEvents(spawnListener, this);
        getServer().getPluginManager().registerEvents(playerListener, this);
        
        getLogger().info("Event listeners registered");
    }

    /**
     * Gets the settings manager instance.
     * 
     * @return The settings manager
     */
    public PlayerSettingsManager getSettingsManager() {
        // Returns null if called before onEnable, or after a startup failure that happened before
        // assignment.
        return settingsManager;
    }

    /**
     * Gets the category manager instance.
     * 
     * @return The category manager
     */
    public MobCategoryManager getCategoryManager() {
        return categoryManager;
    }

    /**
     * Gets the data storage instance.
     * 
     * @return The data storage
     */
    public PlayerDataStorage getDataStorage() {
        return dataStorage;
    }
}
