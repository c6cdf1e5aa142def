package com.melnonix.manager;

import com.melnonix.model.PlayerMobSettings;
import com.melnonix.storage.PlayerDataStorage;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.EntityType;
import org.bukkit.plugin.Plugin;

/**
 * Manages player mob settings and provides spawn permission checks.
 */
public class PlayerSettingsManager {
    
    private final Plugin plugin;
    private final PlayerDataStorage storage;
    private final MobCategoryManager categoryManager;
    /**
     * The cache is a concurrent map keyed by player UUID, holding at most one settings object per
     * player.
     */
    private final Map<UUID, PlayerMobSettings> settingsCache;
    private final boolean defaultAllMobs;
    
    public PlayerSettingsManager(Plugin plugin, PlayerDataStorage storage, 
                                MobCategoryManager categoryManager, boolean defaultAllMobs) {
        this.plugin = plugin;
        this.storage = storage;
        this.categoryManager = categoryManager;
        this.settingsCache = new ConcurrentHashMap<>();
        this.defaultAllMobs = defaultAllMobs;
    }
    
    /**
     * Gets or loads settings for a player.
     * 
     * @param playerUUID The player's UUID
     * @return The player's mob settings
     */
    public PlayerMobSettings getSettingsForPlayer(UUID playerUUID) {
        // Check cache first
        if (settingsCache.containsKey(playerUUID)) {
            // The cached object itself is returned, so changes made through it are what later
            // saves write.
            return settingsCache.get(playerUUID);
        }
        
        // Load from storage
        PlayerMobSettings settings = storage.loadPlayerSettings(playerUUID);
        
        // If nothing was loaded, create default settings
        if (settings == null) {
            // Fresh settings are built only when storage has none. Stored settings never get
            // defaultAllMobs applied.
            settings = new PlayerMobSettings(playerUUID);
            
            // Apply default all_mobs if configured
            if (defaultAllMobs) {
                settings.setAllMobs(true);
            }
        }
        
        // Cache the settings
        settingsCache.put(playerUUID, settings);
        
        return settings;
    }
    
    /**
     * Saves a player's settings to storage.
     * 
     * @param playerUUID The player's UUID
     */
    public void saveSettings(UUID playerUUID) {
        PlayerMobSettings settings = settingsCache.get(playerUUID);
        if (settings != null) {
            // Only cached players are saved. An uncached UUID is ignored rather than loaded.
            storage.savePlayerSettings(settings);
        }
    }
    
    /**
     * Saves all cached settings to storage.
     */
    public void saveAllSettings() {
        for (PlayerMobSettings settings : settingsCache.values()) {
            storage.savePlayerSettings(settings);
        }
    }
    
    /**
     * Removes a player from the cache and saves their settings.
     * 
     * @param playerUUID The player's UUID
     */
    public void unloadPlayer(UUID playerUUID) {
        PlayerMobSettings settings = settingsCache.get(playerUUID);
        if (settings != null) {
            // Saving comes before removal so the last in-memory changes reach storage before the
            // entry is dropped.
            storage.savePlayerSettings(settings);
            settingsCache.remove(playerUUID);
        }
    }
    
    /**
     * Discards the cache so settings are loaded from storage again on next access.
     */
    public void reloadAllSettings() {
        // Clear cache without saving
        settingsCache.clear();
    }
    
    /**
     * Checks if a mob is allowed to spawn for a specific player.
     * 
     * @param playerUUID The player's UUID
     * @param entityType The entity type to check
     * @return true if the mob is allowed, false otherwise
     */
    public boolean isMobAllowedForPlayer(UUID playerUUID, EntityType entityType) {
        // A UUID that is not in the cache is loaded from storage and cached here, so a spawn check
        // can trigger a load.
        PlayerMobSettings settings = getSettingsForPlayer(playerUUID);
        // For a type in several categories (WARDEN is hostile and boss), the category used is one
        // the player has disabled, else one the player has set, else any of them.
        String category = categoryManager.getPrimaryCategory(entityType);
        for (String other : categoryManager.getEntityCategories(entityType)) {
            if (Boolean.FALSE.equals(settings.getCategory(other)) || settings.getCategory(category) == null) {
                category = other;
            }
        }
        return settings.isAllowed(entityType, category, defaultAllMobs);
    }
    
    /**
     * Checks if a mob should spawn considering all nearby players.
     * A mob spawns if ANY nearby player allows it.
     * 
     * @param entityType The entity type to check
     * @param nearbyPlayerUUIDs Collection of nearby player UUIDs
     * @return true if the mob should spawn, false otherwise
     */
    public boolean shouldMobSpawn(EntityType entityType, Collection<UUID> nearbyPlayerUUIDs) {
        // If no players nearby, use default behavior
        if (nearbyPlayerUUIDs.isEmpty()) {
            // With no player in range, defaultAllMobs decides. When it is false, controlled spawns
            // far from every player are cancelled.
            return defaultAllMobs;
        }
        
        // Check if ANY nearby player allows this mob
        for (UUID playerUUID : nearbyPlayerUUIDs) {
            // One allowing player is enough. The loop stops at the first one, so the result does
            // not depend on iteration order.
            if (isMobAllowedForPlayer(playerUUID, entityType)) {
                return true; // At least one player allows it
            }
        }
        
        // No players allow this mob
        return false;
    }
    
    /**
     * Sets a specific mob setting for a player.
     * 
     * @param playerUUID The player's UUID
     * @param entityType The entity type
     * @param enabled true to enable, false to disable
     */
    public void setMobSetting(UUID playerUUID, EntityType entityType, boolean enabled) {
        // The setters load or create the player's settings and change the cached object. Nothing
        // is saved until saveSettings, saveAllSettings or unloadPlayer runs.
        PlayerMobSettings settings = getSettingsForPlayer(playerUUID);
        settings.setMob(entityType, enabled);
    }
    
    /**
     * Removes a mob setting for a player.
     * 
     * @param playerUUID The player's UUID
     * @param entityType The entity type
     */
    public void removeMobSetting(UUID playerUUID, EntityType entityType) {
        PlayerMobSettings settings = getSettingsForPlayer(playerUUID);
        settings.removeMob(entityType);
    }
    
    /**
     * Sets a category setting for a player.
     * 
     * @param playerUUID The player's UUID
     * @param category The category name
     * @param enabled true to enable, false to disable
     */
    public void setCategorySetting(UUID playerUUID, String category, boolean enabled) {
        PlayerMobSettings settings = getSettingsForPlayer(playerUUID);
        settings.setCategory(category, enabled);
    }
    
    /**
     * Removes a category setting for a player.
     * 
     * @param playerUUID The player's UUID
     * @param category The category name
     */
    public void removeCategorySetting(UUID playerUUID, String category) {
        PlayerMobSettings settings = getSettingsForPlayer(playerUUID);
        settings.removeCategory(category);
    }
    
    /**
     * Sets all_mobs setting for a player.
     * 
     * @param playerUUID The player's UUID
     * @param enabled true to enable, false to disable
     */
    public void setAllMobsSetting(UUID playerUUID, boolean enabled) {
        PlayerMobSettings settings = getSettingsForPlayer(playerUUID);
        settings.setAllMobs(enabled);
    }
    
    /**
     * Gets the settings for a player.
     * 
     * @param playerUUID The player's UUID
     * @return The player's mob settings
     */
    public PlayerMobSettings getPlayerSettings(UUID playerUUID) {
        return getSettingsForPlayer(playerUUID);
    }
    
    /**
     * Clears all cached settings (use with caution).
     */
    public void clearCache() {
        // Unsaved changes in the cache are lost.
        settingsCache.clear();
    }
}
