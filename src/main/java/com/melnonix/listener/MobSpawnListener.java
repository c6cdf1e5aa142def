package com.melnonix.listener;

import com.melnonix.manager.MobCategoryManager;
import com.melnonix.manager.PlayerSettingsManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.plugin.Plugin;

/**
 * Listens to entity spawn events and cancels spawns based on player settings.
 */
public class MobSpawnListener implements Listener {
    
    private final Plugin plugin;
    private final PlayerSettingsManager settingsManager;
    private final MobCategoryManager categoryManager;
    private final int playerRangeChunks;
    private final int playerRangeBlocks;
    
    // Config flags
    private final boolean controlNatural;
    private final boolean controlSpawners;
    private final boolean controlBreeding;
    private final boolean controlRaids;
    private final boolean controlCommands;
    private final boolean defaultAllMobs;
    
    public MobSpawnListener(Plugin plugin, PlayerSettingsManager settingsManager,
                           MobCategoryManager categoryManager, int playerRangeChunks,
                           boolean controlNatural, boolean controlSpawners,
                           boolean controlBreeding, boolean controlRaids,
                           boolean controlCommands, boolean defaultAllMobs) {
        this.plugin = plugin;
        this.settingsManager = settingsManager;
        this.categoryManager = categoryManager;
        this.playerRangeChunks = playerRangeChunks;
        // The range is measured in blocks from the spawn point, so 4 chunks gives 64 blocks. It is
        // a sphere around the spawn, not a set of chunks.
        this.playerRangeBlocks = playerRangeChunks * 16; // Convert chunks to blocks
        this.controlNatural = controlNatural;
        this.controlSpawners = controlSpawners;
        this.controlBreeding = controlBreeding;
        this.controlRaids = controlRaids;
        this.controlCommands = controlCommands;
        this.defaultAllMobs = defaultAllMobs;
    }
    
    /**
     * Handles entity spawn events.
     * Cancels the event if no nearby players allow the mob to spawn.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Check if this spawn reason should be controlled
        if (!shouldControlSpawnReason(event.getSpawnReason())) {
            // Returning leaves the event as it was, so the spawn goes ahead unless another
            // listener cancels it.
            return;
        }
        
        Entity entity = event.getEntity();
        EntityType entityType = entity.getType();
        Location spawnLocation = event.getLocation();
        
        // Skip players and non-mob entities
        if (!isControllableMob(entityType)) {
            return;
        }
        
        // Get all players within range
        Set<UUID> nearbyPlayerUUIDs = getNearbyPlayerUUIDs(spawnLocation, playerRangeBlocks);
        
        // Check if mob should spawn
        boolean shouldSpawn = settingsManager.shouldMobSpawn(entityType, nearbyPlayerUUIDs);
        
        if (!shouldSpawn) {
            // This handler only ever cancels. Because ignoreCancelled is set, spawns that are
            // already cancelled never reach it, so it cannot revive one.
            event.setCancelled(true);
        }
    }
    
    /**
     * Checks if the spawn reason should be subject to toggle control.
     * 
     * @param reason The spawn reason
     * @return true if this reason should be controlled
     */
    private boolean shouldControlSpawnReason(CreatureSpawnEvent.SpawnReason reason) {
        // Reasons not listed here fall back to the natural flag, so turning controlNatural off
        // also stops control of every such reason.
        switch (reason) {
            case NATURAL:
            case CHUNK_GEN:
                return controlNatural;
            case SPAWNER:
            case SPAWNER_EGG:
                return controlSpawners;
            case BREEDING:
                return controlBreeding;
            case RAID:
                return controlRaids;
            case COMMAND:
                return controlCommands;
            default:
                // Other spawn reasons follow the natural spawn setting
                return controlNatural;
        }
    }
    
    /**
     * Checks if the entity type is a mob subject to toggle control.
     * 
     * @param type The entity type
     * @return false for players and non-mob entities, true otherwise
     */
    private boolean isControllableMob(EntityType type) {
        // Every type not listed counts as controllable, even one in no category. Such a type
        // reaches the settings check with a null category.
        switch (type) {
            case PLAYER:
            case ITEM_FRAME:
            case PAINTING:
            case ARMOR_STAND:
            case ITEM:
            case EXPERIENCE_ORB:
            case FALLING_BLOCK:
            case BOAT:
            case MINECART:
                return false;
            default:
                return true;
        }
    }
    
    /**
     * Gets UUIDs of all players within range of a location.
     * 
     * @param location The center location
     * @param rangeBlocks The range in blocks
     * @return Set of player UUIDs within range
     */
    private Set<UUID> getNearbyPlayerUUIDs(Location location, int rangeBlocks) {
        Set<UUID> playerUUIDs = new HashSet<>();
        
        // With no world the set stays empty, and an empty set makes the spawn follow
        // defaultAllMobs.
        if (location.getWorld() == null) {
            return playerUUIDs;
        }
        
        // Get all players in the same world
        for (Player player : location.getWorld().getPlayers()) {
            Location playerLoc = player.getLocation();
            // Squared distances avoid a square root and include height, so a player far below the
            // spawn can fall outside the range.
            double distanceSquared = location.distanceSquared(playerLoc);
            // Casting before multiplying keeps the square in double, so 64 blocks gives 4096.
            double rangeSquared = (double) rangeBlocks * rangeBlocks;
            
            // The check is inclusive, so a player exactly at the range edge counts as nearby.
            if (distanceSquared <= rangeSquared) {
                playerUUIDs.add(player.getUniqueId());
            }
        }
        
        return playerUUIDs;
    }
}
