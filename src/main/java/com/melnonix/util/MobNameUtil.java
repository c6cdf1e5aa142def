package com.melnonix.util;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.EntityType;

/**
 * Utility class for name matching and mob type parsing.
 * Handles conversion between mob names and Bukkit EntityType enums.
 */
public class MobNameUtil {
    
    // Entity types that can be controlled
    private static final Set<EntityType> VALID_MOBS = new HashSet<>();
    
    static {
        // Populate valid mobs (exclude players, items, etc.)
        for (EntityType type : EntityType.values()) {
            // Exclude non-mob entities
            if (!type.isSpawnable() || 
                type == EntityType.PLAYER ||
                type == EntityType.ITEM_FRAME ||
                type == EntityType.ARMOR_STAND ||
                type == EntityType.PAINTING ||
                type == EntityType.EXPERIENCE_ORB ||
                type == EntityType.FALLING_BLOCK ||
                type == EntityType.ITEM ||
                type == EntityType.BOAT ||
                type == EntityType.MINECART) {
                // Skips entity types that are not spawnable and the listed non-mob types. The set
                // is built once, when the class loads.
                continue;
            }
            VALID_MOBS.add(type);
        }
    }
    
    /**
     * Parse a mob name into an EntityType.
     * Handles case-insensitive matching and various formats.
     * 
     * @param input The mob name (e.g., "zombie", "Zombie", "ZOMBIE")
     * @return The EntityType, or null if not found
     */
    public static EntityType parseEntityType(String input) {
        // Null or empty input gives null rather than an exception.
        if (input == null || input.isEmpty()) {
            return null;
        }
        
        // Normalize input: uppercase and replace spaces with underscores
        String normalized = input.toUpperCase().replace(" ", "_");
        
        try {
            EntityType type = EntityType.valueOf(normalized);
            // A real EntityType outside VALID_MOBS, such as "player", gives null, the same as an
            // unknown name.
            return VALID_MOBS.contains(type) ? type : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * Get all valid mob names (lowercase for display).
     * @return Set of mob names
     */
    public static Set<String> getAllValidMobNames() {
        Set<String> names = new HashSet<>();
        for (EntityType type : VALID_MOBS) {
            // Names keep their underscores, for example "zombie_villager", which parseEntityType
            // accepts back. The set has no order.
            names.add(type.name().toLowerCase());
        }
        return names;
    }
    
    /**
     * Check if an entity type is a valid controllable mob.
     * @param entityType The entity type to check
     * @return true if it's a valid mob
     */
    public static boolean isValidMob(EntityType entityType) {
        // A null entityType gives false.
        return VALID_MOBS.contains(entityType);
    }
    
    /**
     * Get a formatted display name for an entity type.
     * @param entityType The entity type
     * @return Formatted name (e.g., ZOMBIE_VILLAGER -> "zombie villager")
     */
    public static String getDisplayName(EntityType entityType) {
        // The space-separated form also parses back, because parseEntityType turns spaces into
        // underscores.
        return entityType.name().toLowerCase().replace("_", " ");
    }
}
