/*
 * Runs Game's item handling on a stone floor with an emptied inventory, through a MockInput whose
 * held keys persist and whose pressed keys last one update. Some tests press keys and let frames
 * pass; others call Game's slot, button, buy and card methods directly and read the hotbar, leg
 * pouch, backpack and chest slots back. Hovering puts the HUD pointer inside a slot of the layout
 * and runs a frame, so the tooltip follows. The fixture removes world entities and pickups, so
 * each test places its own chest, trader or dropped stack.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Hotbar, pick-up and drop, the inventory screen, tooltips, the held-item card, chests and the
 * trader through Game's own item code, on a stone floor with open air above.
 */
class ItemsTest {
    private static final float DT = 1f / 60f;
    /**
     * Keys held down; kept across frames until a test clears them.
     */
    private final Set<Integer> held = new HashSet<>();
    /**
     * Keys reported as just pressed; frames empties this set after every update.
     */
    private final Set<Integer> pressed = new HashSet<>();
    private Input realInput;
    private Game game;
    private Player player;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @BeforeEach
    void newGame() {
        realInput = Gdx.input;
        Gdx.input = new MockInput() {
            @Override public boolean isKeyPressed(int key) { return held.contains(key); }
            @Override public boolean isKeyJustPressed(int key) { return pressed.contains(key); }
        };
        game = TestArena.newGame(1337L);
        player = game.player;
        // The floor is built on the player's column, in the row just below the feet.
        TestArena.stoneFloor(game, (int) Math.floor(player.getCenterX()), (int) Math.floor(player.y) - 1, 16, 4, 12);
        TestArena.emptyInventory(player);
        frames(5);
        // World features may have put chests near the spawn; the tests place their own.
        game.entities.clear();
        game.pickups.clear();
    }

    @AfterEach
    void stop() {
        game.dispose();
        Gdx.input = realInput;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.update(DT);
            pressed.clear();
        }
    }

    private void press(int key) {
        pressed.add(key);
        frames(1);
    }

    /** The HUD pointer over a slot of the inventory screen, then one frame for the hover. */
    private void hover(HighlightDrawer.Section section, int slot) {
        // Four units in from the slot's corner, so the pointer is inside the slot rather than on
        // its edge.
        game.hudMouseX = (int) game.slotLayout.slotX(section, slot) + 4;
        game.hudMouseY = (int) game.slotLayout.slotY(section, slot) + 4;
        frames(1);
    }

    private int carried(Item item) {
        // Sums all three containers, so moving stock between them leaves this count unchanged.
        return player.hotbar.countItem(item) + player.backpack.countItem(item) + player.legPouch.countItem(item);
    }

    @Test
    void numberKeysAndTheWheelSelectHotbarSlots() {
        // Number keys are zero-based: NUM_3 selects index 2, and NUM_0 selects index 9, the tenth
        // slot.
        press(Input.Keys.NUM_3);
        assertEquals(2, player.hotbar.selectedSlot);
        press(Input.Keys.NUM_0);
        assertEquals(9, player.hotbar.selectedSlot);
        // Scrolling past index 9 wraps to 0, and back again.
        game.scrollHotbar(1);
        assertEquals(0, player.hotbar.selectedSlot, "the wheel wraps");
        game.scrollHotbar(-1);
        assertEquals(9, player.hotbar.selectedSlot);
    }

    @Test
    void aDroppedStackComesBackWhenWalkedOverWithARecentEntry() {
        player.hotbar.setItem(0, new ItemStack(Item.STONE, 5));
        player.hotbar.setSelectedSlot(0);
        int before = carried(Item.STONE);
        press(Input.Keys.G);
        assertEquals(before - 5, carried(Item.STONE));
        assertEquals(1, game.pickups.size(), "G throws the selected stack into the world");
        assertEquals(Item.STONE, game.pickups.get(0).material);
        // Half a second passes with the dropped stack still lying in the world.
        frames(30);
        assertEquals(1, game.pickups.size(), "not picked up again at once");
        // Moves the player onto the pickup's x, at rest.
        player.restoreState(game.pickups.get(0).x, player.y, 0f, 0f, true, player.health);
        frames(60);
        assertTrue(game.pickups.isEmpty());
        assertEquals(before, carried(Item.STONE));
        // recentItems[0] is the newest entry.
        assertEquals("+5 STONE", ItemPanel.describeItem(game.recentItems.get(0)));
    }

    @Test
    void pickUpsFillTheMatchingPouchStackFirstAndGiveFillsTheHotbar() {
        player.setEquipment(EquipSlot.LEG_POUCH, new ItemStack(Item.AMMO_POUCH, 1));
        player.legPouch.setItem(0, new ItemStack(Item.PISTOL_AMMO, 10));
        // All 20 join the matching pouch stack, 10 + 20 = 30, and 0 is returned.
        assertEquals(0, game.addToInventory(Item.PISTOL_AMMO, 20));
        assertEquals(30, player.legPouch.getItem(0).count);
        int hotbar = player.hotbar.countItem(Item.PISTOL_AMMO);
        // executeCommand runs the command text held in the history buffer.
        game.history.append("give pistol_ammo 5");
        game.executeCommand();
        assertEquals(30, player.legPouch.getItem(0).count);
        assertEquals(hotbar + 5, player.hotbar.countItem(Item.PISTOL_AMMO), "the console's give goes to the hotbar");
    }

    @Test
    void hHealsFromTheLegPouchAndRReloadsFromItFirst() {
        player.setEquipment(EquipSlot.LEG_POUCH, new ItemStack(Item.COMBINED_POUCH, 1));
        player.legPouch.setItem(0, new ItemStack(Item.BANDAGE, 3));
        player.health = 10;
        press(Input.Keys.H);
        assertTrue(player.health > 10);
        assertEquals(2, player.legPouch.getItem(0).count);

        player.legPouch.setItem(1, new ItemStack(Item.PISTOL_AMMO, 5));
        // The reserve is 5 in the pouch plus 40 in hotbar slot 20, 45 in all.
        player.hotbar.setItem(20, new ItemStack(Item.PISTOL_AMMO, 40));
        player.hotbar.setItem(0, new ItemStack(Item.PISTOL, 1));
        player.hotbar.setSelectedSlot(0);
        WeaponState pistol = game.weaponStates.get(WeaponType.SHOOT_PISTOL);
        pistol.ammo = 0;
        press(Input.Keys.R);
        // Three hundred frames, five seconds, for the reload to finish.
        frames(300);
        assertTrue(pistol.ammo > 5, "the magazine is refilled");
        // The pouch gives its 5 first; its emptied ammo slot is then restocked from the hotbar.
        assertNull(player.hotbar.getItem(20));
        // The magazine's share is gone from the 45 and the rest sits in pouch slot 1; e.g. a
        // magazine filled to 12 leaves 33.
        assertEquals(45 - pistol.ammo, player.legPouch.getItem(1).count);
    }

    @Test
    void slotClicksMoveAndSplitStacksAndHoverShowsTheTooltip() {
        game.inventoryOpen = true;
        player.hotbar.setItem(1, new ItemStack(Item.STONE, 10));
        // INVENTORY section slots index player.hotbar directly here, so slot 44 is hotbar item 44.
        hover(HighlightDrawer.Section.INVENTORY, 1);
        // A left click on a stack lifts all of it onto the cursor.
        assertTrue(game.clickSlot(true));
        assertEquals(Item.STONE, game.dragged.type);
        hover(HighlightDrawer.Section.INVENTORY, 44);
        assertTrue(game.clickSlot(true));
        assertEquals(10, player.hotbar.getItem(44).count);
        assertNull(game.dragged);
        frames(1);
        assertEquals("Stone", game.hoverResult.content.title, "the hovered slot's tooltip");

        // The pointer is still over slot 44; a right click lifts half, 10 into 5 and 5.
        assertTrue(game.clickSlot(false), "a right click splits");
        assertEquals(5, game.dragged.count);
        assertEquals(5, player.hotbar.getItem(44).count);
        hover(HighlightDrawer.Section.INVENTORY, 30);
        game.clickSlot(false);
        // Four stay on the cursor.
        assertEquals(1, player.hotbar.getItem(30).count, "a right click with a stack places one");
        game.inventoryOpen = false;
        frames(1);
        assertNull(game.dragged, "closing the inventory puts the cursor stack back");
        // 5 in slot 44, 1 in slot 30 and the 4 put back add up to 10.
        assertEquals(10, carried(Item.STONE));
    }

    @Test
    void theHeldItemCardShowsTheMagazineAndTheReserve() {
        player.hotbar.setItem(0, new ItemStack(Item.PISTOL, 1));
        player.hotbar.setItem(15, new ItemStack(Item.PISTOL_AMMO, 37));
        player.hotbar.setSelectedSlot(0);
        game.weaponStates.get(WeaponType.SHOOT_PISTOL).ammo = 4;
        // The card is built for a 1920 by 1080 HUD.
        ItemSlot card = game.heldItemCard(new Anchor(), 1920, 1080);
        assertEquals("PISTOL", card.title);
        // Only the start is checked; the capacity follows the slash.
        assertTrue(card.tooltip.startsWith("MAGAZINE  4 / "), card.tooltip);
        assertEquals("RESERVE  37  PISTOL AMMO", card.footer);
        // Slot 5 is empty since the fixture emptied the inventory.
        player.hotbar.setSelectedSlot(5);
        assertNull(game.heldItemCard(new Anchor(), 1920, 1080), "an empty hand shows no card");
    }

    /** The info box's slot line, as the HUD builds it. */
    private String infoSlotLine() {
        return game.infoLines.buildPanel(player, false, 0, true, false, 0, 0, "", "", null, 0, "").line9;
    }

    @Test
    void slotsInfoBoxTooltipsAndCardShowMagazineChargesDurabilityAndTurretHealth() {
        ItemStack pistol = new ItemStack(Item.PISTOL, 1);
        player.hotbar.setItem(0, pistol);
        player.hotbar.setItem(15, new ItemStack(Item.PISTOL_AMMO, 37));
        player.hotbar.setSelectedSlot(0);
        game.weaponStates.get(WeaponType.SHOOT_PISTOL).ammo = 4;
        assertEquals("4", game.amountText(pistol), "the slot shows the magazine");
        assertTrue(infoSlotLine().endsWith("A:4/37"), infoSlotLine());
        player.hotbar.setItem(0, new ItemStack(Item.AIRSTRIKE_REMOTE, 1));
        player.hotbar.setItem(16, new ItemStack(Item.AIRSTRIKE_CHARGE, 2));
        assertTrue(infoSlotLine().endsWith("Charges: 2"), infoSlotLine());

        player.hotbar.setItem(0, new ItemStack(Item.TOOLBOX, 1));
        assertEquals("DURABILITY  100%", game.heldItemCard(new Anchor(), 1920, 1080).tooltip, "a new toolbox is whole");
        game.inventoryOpen = true;
        hover(HighlightDrawer.Section.INVENTORY, 0);
        assertTrue(game.hoverResult.content.lines.contains("Durability: 100%"));
        player.hotbar.setItem(0, new ItemStack(Item.FRIENDLY_TURRET, 1));
        hover(HighlightDrawer.Section.INVENTORY, 0);
        assertTrue(game.hoverResult.content.lines.contains("HP: 160"), "the health a placed turret gets");
    }

    @Test
    void aChestOpensWithLootRolledFromTheSeedAndTransfersAll() {
        GameObject chest = game.spawnEntity(EntityType.LOOT_CHEST, player.getCenterX() + 1.5f, player.y, 2.1f, 1.7f, 1);
        press(Input.Keys.E);
        assertTrue(game.chestOpen());
        assertTrue(game.inventoryOpen);
        int stacks = 0;
        for (ItemStack stack : chest.slots) {
            stacks += stack == null ? 0 : 1;
        }
        assertTrue(stacks > 0, "loot was rolled");
        // The copy shares id, targetId, ticks and depth 1 but sits at 0, 0, so matching types show
        // position plays no part in this roll.
        GameObject copy = new GameObject(chest.id, EntityType.LOOT_CHEST, 0f, 0f, 2.1f, 1.7f, 1, Faction.NEUTRAL);
        copy.targetId = chest.targetId;
        copy.ticks = chest.ticks;
        LootFiller.fillChest(game.lootRules, copy);
        // Compares only the item type in each slot, not the counts.
        for (int i = 0; i < chest.slots.length; i++) {
            assertEquals(chest.slots[i] == null ? null : chest.slots[i].type, copy.slots[i] == null ? null : copy.slots[i].type,
                "the same seed, id and depth give the same loot");
        }
        Rect transfer = game.containerPanel.leftSlotBounds;
        // Two units inside the transfer button's bounds.
        assertTrue(game.clickButtons((int) transfer.x + 2, (int) transfer.y + 2));
        for (ItemStack stack : chest.slots) {
            assertNull(stack, "transfer all empties the chest");
        }
        assertFalse(game.recentItems.isEmpty());
        press(Input.Keys.E);
        assertFalse(game.chestOpen());
    }

    @Test
    void theTraderSellsForOfferedCurrencyAndGivesTheOfferBack() {
        GameObject trader = game.spawnEntity(EntityType.NPC, player.getCenterX() - 1.5f, player.y, 1f, 2f, 0);
        trader.team = Faction.NEUTRAL;
        press(Input.Keys.E);
        assertTrue(game.traderOpen());
        ItemStack stock = trader.slots[0];
        // Buying with an empty offer fails and leaves a floating text.
        game.buy(0, 1);
        assertTrue(lastFloatingText().startsWith("NEED "), "no credits");
        game.offerSlots[0] = new ItemStack(Item.GOLD_INGOT, 20);
        int before = stock.count;
        game.buy(0, 1);
        assertEquals("+" + stock.type.getDisplayName(), lastFloatingText());
        // stock was captured before buying; the count is read through trader.slots[0] because that
        // slot is null once it sells out.
        assertEquals(before - ItemCatalog.batchSize(stock.type), trader.slots[0] == null ? 0 : trader.slots[0].count);
        int left = ItemCatalog.totalWeight(game.offerSlots);
        assertTrue(left < 120, "the price was paid from the offer");
        game.closeContainer();
        // Closing the container empties the offer slots.
        assertNull(game.offerSlots[0]);
        // The inventory started empty, so every gold ingot carried now came back from the offer,
        // and their weight equals what the offer had left.
        assertEquals(left, ItemCatalog.unitWeight(Item.GOLD_INGOT) * carried(Item.GOLD_INGOT), "offered currency comes back");
    }

    private String lastFloatingText() {
        // The newest floating text is the last in the list.
        return game.floatingTexts.get(game.floatingTexts.size() - 1).text;
    }
}
