/*
 * Links the settings cache to player sessions. Joining loads a player's settings from storage, or
 * builds defaults, into the manager's cache. Quitting saves those settings and removes the entry,
 * so cached settings are kept only for online players.
 */
package com.melnonix.listener;

import com.melnonix.manager.PlayerSettingsManager;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles player join and quit events for loading/unloading settings.
 */
public class PlayerListener implements Listener {
    
    private final PlayerSettingsManager settingsManager;
    
    public PlayerListener(PlayerSettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }
    
    /**
     * The returned settings are discarded, since the call is made only so that the cache is
     * filled.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        
        // Load player settings (will be cached)
        settingsManager.getSettingsForPlayer(playerUUID);
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        
        // Unload and save player settings
        settingsManager.unloadPlayer(playerUUID);
    }
}
