package com.melnonix.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Utility class for the plugin's messages.
 * Holds the messages section of config.yml and fills in their placeholders.
 */
public class MessageUtil {

    // Message key -> raw message text from config.yml
    private static final Map<String, String> MESSAGES = new HashMap<>();

    /**
     * Loads the messages section of the configuration, replacing any loaded before.
     *
     * @param config The plugin configuration
     */
    public static void loadMessages(@NotNull final FileConfiguration config) {
        MESSAGES.clear();
        final ConfigurationSection section = config.getConfigurationSection("messages");
        for (final String key : section.getKeys(false)) {
            MESSAGES.put(key, section.getString(key));
        }
    }

    /**
     * Gets a colorized message.
     *
     * @param key The message key
     * @return The message, or the key itself if config.yml has no such message
     */
    public static String getMessage(@NotNull final String key) {
        return getMessage(key, Collections.emptyMap());
    }

    /**
     * Gets a colorized message with each {name} replaced by its value.
     *
     * @param key The message key
     * @param placeholders Placeholder name -> value
     * @return The message, or the key itself if config.yml has no such message
     */
    public static String getMessage(@NotNull final String key, @NotNull final Map<String, String> placeholders) {
        String message = MESSAGES.getOrDefault(key, key);
        for (final Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return colorize(message);
    }

    /**
     * Translates '&' color codes into the server's color codes.
     *
     * @param text The text with '&' codes
     * @return The colorized text
     */
    public static String colorize(@NotNull final String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
