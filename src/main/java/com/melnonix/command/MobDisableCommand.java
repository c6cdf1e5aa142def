/*
 * Handles /mobdisable for players holding melnonix.disable, turning spawning off for all mobs, one
 * category or one entity type named by the first argument. The argument is matched against "all",
 * then known category names, then mob-type names, and the first match wins. Each match updates the
 * player's settings through the settings manager and saves them at once. A confirmation message
 * built from placeholders then goes back to the player.
 */
package com.melnonix.command;

import com.melnonix.manager.MobCategoryManager;
import com.melnonix.manager.PlayerSettingsManager;
import com.melnonix.util.MessageUtil;
import com.melnonix.util.MobNameUtil;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Command executor for /mobdisable.
 * Disables mob spawning for a specific mob, category, or all mobs.
 */
public class MobDisableCommand implements CommandExecutor {

    /**
     * Shared managers handed in by the plugin; the command keeps no state of its own between
     * calls.
     */
    private final PlayerSettingsManager settingsManager;
    private final MobCategoryManager categoryManager;

    public MobDisableCommand(@NotNull final PlayerSettingsManager settingsManager, 
                            @NotNull final MobCategoryManager categoryManager) {
        this.settingsManager = settingsManager;
        this.categoryManager = categoryManager;
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender sender, @NotNull final Command command, 
                            @NotNull final String label, final String[] args) {
        
        // Non-player senders such as the console get the no-permission message, since every
        // setting is keyed by a player's UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtil.getMessage("no-permission"));
            return true;
        }

        // Check permission
        if (!player.hasPermission("melnonix.disable")) {
            // Uses the melnonix.disable node, distinct from melnonix.toggle used by /melnonix, so
            // a player may hold one without the other.
            sender.sendMessage(MessageUtil.getMessage("no-permission"));
            return true;
        }

        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        // Lowercasing makes "Zombie" and "ZOMBIE" match the same way; only args[0] is read and any
        // extra arguments are ignored.
        final String target = args[0].toLowerCase();

        // Check for "all"
        if (target.equals("all")) {
            settingsManager.setAllMobsSetting(player.getUniqueId(), false);
            // Saving right after each change writes it through instead of waiting for the shutdown
            // save.
            settingsManager.saveSettings(player.getUniqueId());
            
            final Map<String, String> placeholders = new HashMap<>();
            placeholders.put("mob", "all mobs");
            player.sendMessage(MessageUtil.getMessage("disabled", placeholders));
            
            return true;
        }

        // Check if it's a category
        if (categoryManager.hasCategory(target)) {
            // Categories are checked before mob types, so a name that is both a category and a
            // parsable mob resolves to the category.
            settingsManager.setCategorySetting(player.getUniqueId(), target, false);
            settingsManager.saveSettings(player.getUniqueId());
            
            final Map<String, String> placeholders = new HashMap<>();
            placeholders.put("category", target);
            player.sendMessage(MessageUtil.getMessage("disabled-category", placeholders));
            
            return true;
        }

        // Try to parse as mob type
        final EntityType mobType = MobNameUtil.parseEntityType(target);
        
        // A null result means the name matched no entity type, which falls through to the
        // unknown-mob reply.
        if (mobType != null) {
            settingsManager.setMobSetting(player.getUniqueId(), mobType, false);
            settingsManager.saveSettings(player.getUniqueId());
            
            final Map<String, String> placeholders = new HashMap<>();
            placeholders.put("mob", MobNameUtil.getDisplayName(mobType));
            player.sendMessage(MessageUtil.getMessage("disabled", placeholders));
            
            return true;
        }

        // Unknown mob or category
        final Map<String, String> placeholders = new HashMap<>();
        // The reply echoes the lowercased input, so "Creeperr" comes back as "creeperr".
        placeholders.put("mob", target);
        player.sendMessage(MessageUtil.getMessage("unknown-mob", placeholders));
        
        // Returning true in every branch keeps Bukkit from printing the command's usage text.
        return true;
    }

    /**
     * Shows help message to player.
     * 
     * @param player The player
     */
    private void showHelp(@NotNull final Player player) {
        // Lists only this command's syntax; there are no reload or status subcommands here, so
        // "reload" would be tried as a category or mob name.
        player.sendMessage(MessageUtil.colorize("&8--- &cMobDisable Help &8---"));
        player.sendMessage(MessageUtil.colorize("&e/mobdisable <mob|animal|all>"));
        player.sendMessage(MessageUtil.colorize("  &fDisable spawning for a mob or category"));
    }
}
