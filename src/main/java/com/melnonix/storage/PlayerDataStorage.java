package com.melnonix.storage;

import com.melnonix.model.PlayerMobSettings;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.Plugin;

/**
 * Handles persistent storage of player mob spawn settings.
 * Saves one YAML file per player in the players/ directory.
 */
public class PlayerDataStorage {
    
    private static final String PLAYERS_DIR = "players";
    private static final String FILE_EXTENSION = ".yml";
    
    private final Plugin plugin;
    private final File dataDirectory;
    
    public PlayerDataStorage(Plugin plugin) {
        this.plugin = plugin;
        // Files live at <plugin data folder>/players/<uuid>.yml.
        this.dataDirectory = new File(plugin.getDataFolder(), PLAYERS_DIR);
        
        // Create players directory if it doesn't exist
        if (!dataDirectory.exists()) {
            // mkdirs also creates the plugin data folder if it is missing.
            dataDirectory.mkdirs();
        }
    }
    
    /**
     * Load a player's settings from disk.
     * @param playerUUID The player's UUID
     * @return PlayerMobSettings object, or null if no data exists
     */
    public PlayerMobSettings loadPlayerSettings(UUID playerUUID) {
        File playerFile = getPlayerFile(playerUUID);
        
        if (!playerFile.exists()) {
            // Null means "nothing saved", which is distinct from an empty settings object. A
            // failed load, caught below, also returns null.
            return null;
        }
        
        try {
            FileConfiguration config = YamlConfiguration.loadConfiguration(playerFile);
            return deserializePlayerSettings(playerUUID, config);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load settings for player " + playerUUID, e);
            return null;
        }
    }
    
    /**
     * Save a player's settings to disk.
     * @param settings The PlayerMobSettings to save
     */
    public void savePlayerSettings(PlayerMobSettings settings) {
        File playerFile = getPlayerFile(settings.getPlayerUUID());
        
        try {
            // A fresh configuration is built on every save, so the file is fully rewritten.
            // Entries removed from the settings disappear from disk. Settings with nothing set
            // still produce an existing, empty file.
            FileConfiguration config = new YamlConfiguration();
            serializePlayerSettings(settings, config);
            config.save(playerFile);
        } catch (IOException e) {
            // Only I/O failures are caught. The failure is logged and the in-memory settings are
            // left as they are.
            plugin.getLogger().log(Level.SEVERE, "Failed to save settings for player " + settings.getPlayerUUID(), e);
        }
    }
    
    /**
     * Delete a player's saved settings file.
     * @param playerUUID The player's UUID
     */
    public void deletePlayerSettings(UUID playerUUID) {
        File playerFile = getPlayerFile(playerUUID);
        if (playerFile.exists()) {
            playerFile.delete();
        }
    }
    
    /**
     * Get all UUIDs of players who have saved settings.
     * @return Set of player UUIDs
     */
    public Set<UUID> getAllSavedPlayerUUIDs() {
        Set<UUID> uuids = new HashSet<>();
        
        if (!dataDirectory.exists()) {
            return uuids;
        }
        
        // The filter checks only the suffix. Files with a non-UUID name are warned about and
        // skipped below.
        File[] files = dataDirectory.listFiles((dir, name) -> name.endsWith(FILE_EXTENSION));
        if (files == null) {
            return uuids;
        }
        
        for (File file : files) {
            String filename = file.getName();
            // Strips ".yml" from the name; "x.yml" gives "x", which fails UUID parsing.
            String uuidString = filename.substring(0, filename.length() - FILE_EXTENSION.length());
            try {
                UUID uuid = UUID.fromString(uuidString);
                uuids.add(uuid);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid UUID filename: " + filename);
            }
        }
        
        return uuids;
    }
    
    /**
     * Serialize PlayerMobSettings to YAML format.
     */
    private void serializePlayerSettings(PlayerMobSettings settings, FileConfiguration config) {
        // Save global setting (if set)
        Boolean allMobs = settings.isAllMobsSet();
        if (allMobs != null) {
            // An unset global value is left out of the file, so loading it back leaves it null.
            config.set("all", allMobs);
        }
        
        // Save category settings
        Map<String, Boolean> categories = settings.getCategories();
        if (!categories.isEmpty()) {
            for (Map.Entry<String, Boolean> entry : categories.entrySet()) {
                config.set("categories." + entry.getKey(), entry.getValue());
            }
        }
        
        // Save mob settings
        Map<EntityType, Boolean> mobs = settings.getMobs();
        if (!mobs.isEmpty()) {
            for (Map.Entry<EntityType, Boolean> entry : mobs.entrySet()) {
                // Uses the enum constant name, such as "mobs.ZOMBIE: true", so EntityType.valueOf
                // can read it back on load.
                config.set("mobs." + entry.getKey().name(), entry.getValue());
            }
        }
    }
    
    /**
     * Deserialize PlayerMobSettings from YAML format.
     */
    private PlayerMobSettings deserializePlayerSettings(UUID playerUUID, FileConfiguration config) {
        PlayerMobSettings settings = new PlayerMobSettings(playerUUID);
        
        // Load global setting
        if (config.contains("all")) {
            // The contains check keeps a missing "all" as null instead of getBoolean's default of
            // false.
            settings.setAllMobs(config.getBoolean("all"));
        }
        
        // Load category settings
        if (config.contains("categories")) {
            for (String key : config.getConfigurationSection("categories").getKeys(false)) {
                boolean value = config.getBoolean("categories." + key);
                // setCategory lowercases keys, so mixed-case keys in the file load as lowercase.
                settings.setCategory(key, value);
            }
        }
        
        // Load mob settings
        if (config.contains("mobs")) {
            for (String key : config.getConfigurationSection("mobs").getKeys(false)) {
                try {
                    // valueOf is case-sensitive and exact. Unknown names are warned about and
                    // dropped. Because they are not loaded, the next save omits them.
                    EntityType entityType = EntityType.valueOf(key);
                    boolean value = config.getBoolean("mobs." + key);
                    settings.setMob(entityType, value);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Unknown EntityType in saved data: " + key);
                }
            }
        }
        
        return settings;
    }
    
    /**
     * Get the file for a specific player's settings.
     */
    private File getPlayerFile(UUID playerUUID) {
        // The UUID's string form plus ".yml" is what getAllSavedPlayerUUIDs parses back.
        return new File(dataDirectory, playerUUID.toString() + FILE_EXTENSION);
    }
}
