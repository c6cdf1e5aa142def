/*
 * Checks the settings lookup and mob-name parsing directly, without a server.
 */
package com.melnonix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnonix.model.PlayerMobSettings;
import com.melnonix.util.MobNameUtil;

import java.util.UUID;

import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

/**
 * The rules that the spawn check and the commands rest on.
 */
class RulesTest {

    @Test
    void isAllowedTakesMobThenCategoryThenAllThenDefault() {
        final PlayerMobSettings settings = new PlayerMobSettings(UUID.randomUUID());
        // With nothing set, the default passed in decides.
        assertTrue(settings.isAllowed(EntityType.ZOMBIE, "hostile", true));
        assertFalse(settings.isAllowed(EntityType.ZOMBIE, "hostile", false));
        settings.setAllMobs(false);
        // allMobs false overrides a true default.
        assertFalse(settings.isAllowed(EntityType.ZOMBIE, "hostile", true));
        settings.setCategory("Hostile", true);
        // The category, set as Hostile and read as hostile, now decides over allMobs and over a
        // false default.
        assertTrue(settings.isAllowed(EntityType.ZOMBIE, "hostile", false));
        settings.setMob(EntityType.ZOMBIE, false);
        // A per-mob setting overrides the category, allMobs and the default.
        assertFalse(settings.isAllowed(EntityType.ZOMBIE, "hostile", true));
    }

    @Test
    void parseEntityTypeIgnoresCaseTakesSpacesAndRejectsNonMobs() {
        assertEquals(EntityType.ZOMBIE, MobNameUtil.parseEntityType("ZoMbIe"));
        // A space counts as an underscore.
        assertEquals(EntityType.ZOMBIE_VILLAGER, MobNameUtil.parseEntityType("zombie villager"));
        // player and armor_stand are entity types but give null because they are not mobs; unknown
        // and empty names give null too.
        assertNull(MobNameUtil.parseEntityType("player"));
        assertNull(MobNameUtil.parseEntityType("armor_stand"));
        assertNull(MobNameUtil.parseEntityType("dragonfly"));
        assertNull(MobNameUtil.parseEntityType(""));
    }
}
