package com.melnonix.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.EntityType;

/**
 * Represents a player's mob spawn settings with support for:
 * - Global spawn control (all mobs)
 * - Category-based filtering (e.g., "hostile", "passive")
 * - Individual mob tracking (e.g., EntityType.ZOMBIE)
 */
public class PlayerMobSettings {
    
    private final UUID playerUUID;
    /**
     * Tri-state: null means "not set", so isAllowed falls through to the plugin default.
     * setAllMobs always stores a non-null value, and nothing in this class sets it back to null.
     */
    private Boolean all; // Global setting for all mobs (null = use default)
    private Map<String, Boolean> categories; // Category-based settings
    private Map<EntityType, Boolean> mobs; // Individual mob settings
    
    public PlayerMobSettings(UUID playerUUID) {
        this.playerUUID = playerUUID;
        this.categories = new HashMap<>();
        this.mobs = new HashMap<>();
        this.all = null; // Default: use plugin config
    }
    
    public UUID getPlayerUUID() {
        return playerUUID;
    }
    
    /**
     * Set global spawn setting for all mobs
     * @param enabled true to allow all mobs, false to block all
     */
    public void setAllMobs(boolean enabled) {
        this.all = enabled;
    }
    
    /**
     * Get global spawn setting for all mobs
     * @return true/false if set, null if not configured (use plugin default)
     */
    public Boolean isAllMobsSet() {
        return all;
    }
    
    /**
     * Set category-based spawn setting
     * @param category Category name (case-insensitive)
     * @param enabled true to allow, false to block
     */
    public void setCategory(String category, boolean enabled) {
        // Keys are stored lowercased, so "Hostile" and "hostile" share one entry. get and remove
        // lowercase the same way, so they must be given a non-null name.
        categories.put(category.toLowerCase(), enabled);
    }
    
    /**
     * Get category-based spawn setting
     * @param category Category name (case-insensitive)
     * @return true/false if set, null if not configured
     */
    public Boolean getCategory(String category) {
        return categories.get(category.toLowerCase());
    }
    
    /**
     * Remove category-based setting
     * @param category Category name
     */
    public void removeCategory(String category) {
        categories.remove(category.toLowerCase());
    }
    
    /**
     * Get all category settings
     * @return Map of category -> enabled status
     */
    public Map<String, Boolean> getCategories() {
        // Returns a copy. Edits to the returned map do not change these settings; use setCategory
        // or removeCategory instead.
        return new HashMap<>(categories);
    }
    
    /**
     * Set individual mob spawn setting
     * @param entityType The entity type
     * @param enabled true to allow, false to block
     */
    public void setMob(EntityType entityType, boolean enabled) {
        mobs.put(entityType, enabled);
    }
    
    /**
     * Get individual mob spawn setting
     * @param entityType The entity type
     * @return true/false if set, null if not configured
     */
    public Boolean getMob(EntityType entityType) {
        return mobs.get(entityType);
    }
    
    /**
     * Remove individual mob setting
     * @param entityType The entity type
     */
    public void removeMob(EntityType entityType) {
        mobs.remove(entityType);
    }
    
    /**
     * Get all individual mob settings
     * @return Map of EntityType -> enabled status
     */
    public Map<EntityType, Boolean> getMobs() {
        // Returns a copy, like getCategories; use setMob or removeMob to change settings.
        return new HashMap<>(mobs);
    }
    
    /**
     * Check if a mob spawn should be allowed based on this player's settings.
     * Priority order: Individual mob > Category > Global > Plugin default
     * 
     * @param entityType The entity type
     * @param category The category name
     * @param defaultValue The plugin's default value if player hasn't set anything
     * @return true if spawn should be allowed
     */
    public boolean isAllowed(EntityType entityType, String category, boolean defaultValue) {
        // Priority 1: Individual mob setting
        Boolean mobSetting = getMob(entityType);
        // A per-mob entry wins over its category. For example, with hostile=false and ZOMBIE=true,
        // zombies are allowed.
        if (mobSetting != null) {
            return mobSetting;
        }
        
        // Priority 2: Category setting
        Boolean categorySetting = getCategory(category);
        // category must be non-null, because getCategory lowercases it. A category with no entry
        // falls through to the global setting.
        if (categorySetting != null) {
            return categorySetting;
        }
        
        // Priority 3: Global setting
        if (all != null) {
            // Only reached when neither the mob nor its category has an entry.
            return all;
        }
        
        // Priority 4: Plugin default
        return defaultValue;
    }
    
    @Override
    public String toString() {
        return "PlayerMobSettings{" +
                "playerUUID=" + playerUUID +
                ", all=" + all +
                ", categories=" + categories +
                ", mobs=" + mobs +
                '}';
    }
}
