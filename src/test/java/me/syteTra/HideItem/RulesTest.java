/*
 * Narrow tests on the same harness as JobsTest. Each boots with a few config lines and checks one
 * rule: cooldown rounding, slot choice, permission nodes or whole-name world matching.
 */
package me.syteTra.HideItem;

import static org.bukkit.Material.LIME_DYE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, and the mended slips. */
class RulesTest extends ServerTest {

    @Test
    void theCooldownShowsTheRestRoundedUpAndTheHideAliasStaysCancelled() throws Exception {
        start();
        act("join A", "join B");
        // 2500 ms remain, and 2.5 seconds rounded up reads as 3. act passes ticks but no
        // wall-clock time.
        Main.cooldown.put(player("A").getUniqueId(), System.currentTimeMillis() + 2500);
        act("chat A /hideplayers");
        assertEquals("§cWait 3 more seconds.", last("A"));
        // The alias is cancelled while being preprocessed, so it is never dispatched and no
        // unknown-command answer follows.
        assertFalse(player("A").received.contains(UNKNOWN));
    }

    @Test
    void firstFreeSlotWinsOverItemSlot() throws Exception {
        // first-free-slot puts the item in slot 0, the first empty slot, instead of slot 8.
        start("first-free-slot: true");
        act("join A");
        assertEquals(LIME_DYE, type("A", 0));
        assertNull(item("A", 8));
    }

    @Test
    void onlyNoneLetsEveryoneHaveTheItem() throws Exception {
        // A lacks the hideitem.item node and gets no item, while B holds it and gets one.
        start("item-use-permission: hideitem.item");
        act("perm B hideitem.item", "join A", "join B");
        assertNull(item("A", 8));
        assertEquals(LIME_DYE, type("B", 8));
    }

    @Test
    void disableItemsGivesNoItemButTheCommandsWork() throws Exception {
        start("disable-items: true");
        act("join A", "join B", "chat A /hideplayers");
        assertNull(item("A", 8));
        assertFalse(sees("A", "B"));
    }

    @Test
    void aWorldNameMatchesAGroupOnlyWhole() throws Exception {
        // worl is a prefix of world but not the whole name, so A is in no group and is refused.
        start("use-world-system: true", "world-groups:", "  lobby: [world]");
        act("join A worl", "join B", "chat A /hideplayers");
        assertEquals("§cYou can not do this in this world.", last("A"));
        assertTrue(sees("A", "B"));
    }

    @Test
    void theHidePermissionNodeComesFromTheConfig() throws Exception {
        start("cooldown: 0", "use-hide-permission: true");
        // V joins after A hid but stays visible through hideitem.alwaysvisible, and still does
        // after changing worlds.
        act("perm V hideitem.alwaysvisible", "join A", "chat A /hideplayers", "join V");
        assertTrue(sees("A", "V"));
        act("world V world_nether");
        assertTrue(sees("A", "V"));
    }
}
