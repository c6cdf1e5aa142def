package com.melnonix.command;

import com.melnonix.manager.MobCategoryManager;
import com.melnonix.manager.PlayerSettingsManager;
import com.melnonix.model.PlayerMobSettings;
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
 * Command executor for /melnonix.
 * Enables mob spawning for a specific mob, category, or all mobs.
 */
public class MelnoNixCommand implements CommandExecutor {

    private final PlayerSettingsManager settingsManager;
    private final MobCategoryManager categoryManager;
    /**
     * Used only to label the status line when the player has no explicit "all" setting. It does
     * not affect spawning decisions here.
     */
    private final boolean defaultAllMobs;

    public MelnoNixCommand(@NotNull final PlayerSettingsManager settingsManager, 
                           @NotNull final MobCategoryManager categoryManager,
                           final boolean defaultAllMobs) {
        this.settingsManager = settingsManager;
        this.categoryManager = categoryManager;
        this.defaultAllMobs = defaultAllMobs;
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender sender, @NotNull final Command command, 
                            @NotNull final String label, final String[] args) {
        
        // Non-player senders, console included, get the no-permission message, since settings are
        // per player UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtil.getMessage("no-permission"));
            return true;
        }

        // Check permission
        if (!player.hasPermission("melnonix.toggle")) {
            sender.sendMessage(MessageUtil.getMessage("no-permission"));
            return true;
        }

        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        // Match order is reload, status, all, category, then mob type. A category or mob with one
        // of those reserved names is shadowed.
        final String target = args[0].toLowerCase();

        // Check for reload subcommand
        if (target.equals("reload")) {
            // Reload needs melnonix.reload on top of melnonix.toggle, which was already checked.
            if (!player.hasPermission("melnonix.reload")) {
                player.sendMessage(MessageUtil.getMessage("no-permission"));
                return true;
            }
            
            // Reload only clears the settings cache
            settingsManager.clearCache();
            // Only cached player settings are dropped. Config values captured at startup,
            // including defaultAllMobs here, stay unchanged.
            player.sendMessage(MessageUtil.getMessage("reloaded"));
            
            return true;
        }

        // Check for status subcommand
        if (target.equals("status")) {
            // Status likewise needs its own permission on top of melnonix.toggle.
            if (!player.hasPermission("melnonix.status")) {
                player.sendMessage(MessageUtil.getMessage("no-permission"));
                return true;
            }

            // Only args[1] is used as the target name. Any further arguments are ignored.
            if (args.length < 2) {
                // Show own status
                showOwnStatus(player);
            } else {
                // Show other player's status
                showOtherPlayerStatus(player, args[1]);
            }
            
            return true;
        }

        // Check for "all"
        if (target.equals("all")) {
            // Stores an explicit "all" value of true, so status no longer shows the configured
            // default for this player.
            settingsManager.setAllMobsSetting(player.getUniqueId(), true);
            // Saved immediately, the same as in /mobdisable.
            settingsManager.saveSettings(player.getUniqueId());
            
            final Map<String, String> placeholders = new HashMap<>();
            placeholders.put("mob", "all mobs");
            player.sendMessage(MessageUtil.getMessage("enabled", placeholders));
            
            return true;
        }

        // Check if it's a category
        if (categoryManager.hasCategory(target)) {
            // The stored key is the lowercased category name, which is also what status lists.
            settingsManager.setCategorySetting(player.getUniqueId(), target, true);
            settingsManager.saveSettings(player.getUniqueId());
            
            final Map<String, String> placeholders = new HashMap<>();
            placeholders.put("category", target);
            player.sendMessage(MessageUtil.getMessage("enabled-category", placeholders));
            
            return true;
        }

        // Try to parse as mob type
        final EntityType mobType = MobNameUtil.parseEntityType(target);
        
        if (mobType != null) {
            // The mob setting is keyed by EntityType. The reply uses the display name rather than
            // the typed text.
            settingsManager.setMobSetting(player.getUniqueId(), mobType, true);
            settingsManager.saveSettings(player.getUniqueId());
            
            final Map<String, String> placeholders = new HashMap<>();
            placeholders.put("mob", MobNameUtil.getDisplayName(mobType));
            player.sendMessage(MessageUtil.getMessage("enabled", placeholders));
            
            return true;
        }

        // Unknown mob or category
        final Map<String, String> placeholders = new HashMap<>();
        // The unknown-mob reply repeats the lowercased input.
        placeholders.put("mob", target);
        player.sendMessage(MessageUtil.getMessage("unknown-mob", placeholders));
        
        return true;
    }

    /**
     * Shows help message to player.
     * 
     * @param player The player
     */
    private void showHelp(@NotNull final Player player) {
        player.sendMessage(MessageUtil.colorize("&8--- &aMelnoNix Help &8---"));
        player.sendMessage(MessageUtil.colorize("&e/melnonix <mob|animal|all>"));
        player.sendMessage(MessageUtil.colorize("  &fEnable spawning for a mob or category"));
        player.sendMessage(MessageUtil.colorize("&e/mobdisable <mob|animal|all>"));
        player.sendMessage(MessageUtil.colorize("  &fDisable spawning for a mob or category"));
        player.sendMessage(MessageUtil.colorize("&e/melnonix status"));
        player.sendMessage(MessageUtil.colorize("  &fView your current mob settings"));
    }

    /**
     * Shows player's own status.
     * 
     * @param player The player
     */
    private void showOwnStatus(@NotNull final Player player) {
        final PlayerMobSettings settings = settingsManager.getPlayerSettings(player.getUniqueId());
        showStatusInfo(player, player.getName(), settings);
    }

    /**
     * Tells the player that looking up another player's status is not implemented.
     * 
     * @param player The player
     * @param targetName The target player name
     */
    private void showOtherPlayerStatus(@NotNull final Player player, @NotNull final String targetName) {
        player.sendMessage(MessageUtil.colorize("&cPlayer lookup not yet implemented."));
    }

    /**
     * Shows status information.
     * 
     * @param player The player to show to
     * @param playerName The player's name
     * @param settings The player's settings
     */
    private void showStatusInfo(@NotNull final Player player, @NotNull final String playerName, 
                                @NotNull final PlayerMobSettings settings) {
        final Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", playerName);
        player.sendMessage(MessageUtil.getMessage("status", placeholders));

        // Show "all mobs" setting
        final Boolean allMobs = settings.isAllMobsSet();
        // A null return means the player never set "all". In that case the configured default is
        // shown, for example "default (true)".
        player.sendMessage(MessageUtil.colorize("  &eAll mobs: &f" + 
            (allMobs != null ? allMobs : "default (" + defaultAllMobs + ")")));

        // Show category settings
        if (!settings.getCategories().isEmpty()) {
            // Section headers are printed only when at least one entry exists, so a player with no
            // overrides sees just the header and the "all" line.
            player.sendMessage(MessageUtil.colorize("  &eCategories:"));
            // Lines appear in the map's iteration order, so their order is not guaranteed to be
            // stable.
            for (final var entry : settings.getCategories().entrySet()) {
                player.sendMessage(MessageUtil.colorize(
                    "    &f" + entry.getKey() + ": " + 
                    (entry.getValue() ? "&aEnabled" : "&cDisabled")));
            }
        }

        // Show individual mob settings
        if (!settings.getMobs().isEmpty()) {
            player.sendMessage(MessageUtil.colorize("  &eMobs:"));
            for (final var entry : settings.getMobs().entrySet()) {
                // Mob keys are EntityType values and are shown through MobNameUtil display names.
                player.sendMessage(MessageUtil.colorize(
                    "    &f" + MobNameUtil.getDisplayName(entry.getKey()) + ": " + 
                    (entry.getValue() ? "&aEnabled" : "&cDisabled")));
            }
        }
    }
}
