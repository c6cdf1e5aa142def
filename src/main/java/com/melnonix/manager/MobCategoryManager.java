package com.melnonix.manager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.EntityType;

/**
 * Manages mob categories and their definitions.
 */
public class MobCategoryManager {
    
    /**
     * The forward and reverse maps must agree, and addCategory is the only method here that writes
     * either.
     */
    private final Map<String, Set<EntityType>> categories;
    private final Map<EntityType, Set<String>> entityToCategories;
    
    public MobCategoryManager() {
        this.categories = new HashMap<>();
        this.entityToCategories = new HashMap<>();
        // The default categories overlap. For example, DROWNED is in hostile and water, and WARDEN
        // is in hostile and boss, so a type can have several categories.
        initializeDefaultCategories();
    }
    
    /**
     * Initializes default mob categories.
     */
    private void initializeDefaultCategories() {
        // Animal category
        addCategory("animal", new EntityType[]{
            EntityType.ALLAY,
            EntityType.BEE,
            EntityType.CAT,
            EntityType.CHICKEN,
            EntityType.COW,
            EntityType.DONKEY,
            EntityType.FOX,
            EntityType.GOAT,
            EntityType.HORSE,
            EntityType.LLAMA,
            EntityType.MULE,
            EntityType.OCELOT,
            EntityType.PARROT,
            EntityType.PIG,
            EntityType.RABBIT,
            EntityType.SHEEP,
            EntityType.SNIFFER,
            EntityType.WOLF,
            EntityType.CAMEL,
            EntityType.AXOLOTL,
            EntityType.FROG,
            EntityType.TADPOLE,
            EntityType.PANDA,
            EntityType.POLAR_BEAR,
            EntityType.TURTLE,
            EntityType.DOLPHIN,
            EntityType.COD,
            EntityType.PUFFERFISH,
            EntityType.SALMON,
            EntityType.TROPICAL_FISH,
            EntityType.SQUID,
            EntityType.GLOW_SQUID,
            EntityType.ARMADILLO
        });
        
        // Hostile category
        addCategory("hostile", new EntityType[]{
            EntityType.BLAZE,
            EntityType.CAVE_SPIDER,
            EntityType.CREEPER,
            EntityType.DROWNED,
            EntityType.ENDERMAN,
            EntityType.ENDERMITE,
            EntityType.EVOKER,
            EntityType.GHAST,
            EntityType.GIANT,
            EntityType.GUARDIAN,
            EntityType.HOGLIN,
            EntityType.HUSK,
            EntityType.MAGMA_CUBE,
            EntityType.PHANTOM,
            EntityType.PIGLIN,
            EntityType.PIGLIN_BRUTE,
            EntityType.PILLAGER,
            EntityType.RAVAGER,
            EntityType.SHULKER,
            EntityType.SILVERFISH,
            EntityType.SKELETON,
            EntityType.SLIME,
            EntityType.SPIDER,
            EntityType.STRAY,
            EntityType.VEX,
            EntityType.VINDICATOR,
            EntityType.WARDEN,
            EntityType.WITCH,
            EntityType.WITHER_SKELETON,
            EntityType.WITHER,
            EntityType.ZOGLIN,
            EntityType.ZOMBIE,
            EntityType.ZOMBIE_HORSE,
            EntityType.ZOMBIE_VILLAGER,
            EntityType.BOGGED
        });
        
        // Passive category
        addCategory("passive", new EntityType[]{
            EntityType.BAT,
            EntityType.CAMEL,
            EntityType.ARMADILLO,
            EntityType.SNIFFER,
            EntityType.ALLAY
        });
        
        // Water category
        addCategory("water", new EntityType[]{
            EntityType.AXOLOTL,
            EntityType.COD,
            EntityType.DOLPHIN,
            EntityType.DROWNED,
            EntityType.FROG,
            EntityType.GLOW_SQUID,
            EntityType.GUARDIAN,
            EntityType.PUFFERFISH,
            EntityType.SALMON,
            EntityType.SQUID,
            EntityType.TADPOLE,
            EntityType.TROPICAL_FISH,
            EntityType.TURTLE
        });
        
        // Nether mobs
        addCategory("nether", new EntityType[]{
            EntityType.BLAZE,
            EntityType.ENDERMAN,
            EntityType.GHAST,
            EntityType.HOGLIN,
            EntityType.MAGMA_CUBE,
            EntityType.PIGLIN,
            EntityType.PIGLIN_BRUTE,
            EntityType.WITHER_SKELETON,
            EntityType.ZOGLIN
        });
        
        // Boss mobs
        addCategory("boss", new EntityType[]{
            EntityType.ENDER_DRAGON,
            EntityType.WITHER,
            EntityType.WARDEN
        });
    }
    
    /**
     * Adds a category with its entity types.
     * 
     * @param categoryName The name of the category
     * @param entityTypes The entity types in this category
     */
    public void addCategory(String categoryName, EntityType[] entityTypes) {
        // Names are stored lower-case and every lookup lower-cases too, so "Hostile" and "hostile"
        // are the same category. A null name throws.
        String name = categoryName.toLowerCase();
        // Duplicate types in the array collapse into one set entry.
        Set<EntityType> entities = new HashSet<>(Arrays.asList(entityTypes));
        // Adding a name that already exists replaces its type set, and its old types lose the name.
        Set<EntityType> old = categories.put(name, entities);
        if (old != null) {
            old.forEach(type -> entityToCategories.get(type).remove(name));
        }
        
        // Build reverse mapping
        for (EntityType type : entityTypes) {
            // Each type collects one name for every category that lists it.
            entityToCategories.computeIfAbsent(type, k -> new HashSet<>()).add(name);
        }
    }
    
    /**
     * Gets all entity types in a category.
     * 
     * @param categoryName The category name
     * @return Set of entity types, or empty set if category doesn't exist
     */
    public Set<EntityType> getCategoryEntities(String categoryName) {
        String name = categoryName.toLowerCase();
        Set<EntityType> entities = categories.get(name);
        // A copy is returned so callers cannot change the stored set. The empty result is
        // immutable.
        return entities != null ? new HashSet<>(entities) : Collections.emptySet();
    }
    
    /**
     * Gets all categories a specific entity type belongs to.
     * 
     * @param entityType The entity type
     * @return Set of category names
     */
    public Set<String> getEntityCategories(EntityType entityType) {
        Set<String> cats = entityToCategories.get(entityType);
        // The same copy rule applies as in getCategoryEntities.
        return cats != null ? new HashSet<>(cats) : Collections.emptySet();
    }
    
    /**
     * Checks if a category exists.
     * 
     * @param categoryName The category name
     * @return true if the category exists
     */
    public boolean hasCategory(String categoryName) {
        return categories.containsKey(categoryName.toLowerCase());
    }
    
    /**
     * Gets all category names.
     * 
     * @return Set of all category names
     */
    public Set<String> getAllCategoryNames() {
        // This is a snapshot, so later addCategory calls do not show up in it.
        return new HashSet<>(categories.keySet());
    }
    
    /**
     * Gets the primary category for an entity type (first match).
     * 
     * @param entityType The entity type
     * @return The primary category name, or null if not categorized
     */
    public String getPrimaryCategory(EntityType entityType) {
        Set<String> cats = getEntityCategories(entityType);
        // Null is returned for types in no category. The listener still controls such types.
        if (cats.isEmpty()) {
            return null;
        }
        // Return first category (basically random for categories with overlap)
        return cats.iterator().next();
    }
}
