import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {
    @Test
    public void bagIsSavedAndReadBack() {
        Phone.start();
        SaveSlot slot = new SaveSlot("bag");
        PlayerRole.items[2] = 4;
        assertTrue(Game.player.saveItems(slot));
        PlayerRole.items[13] = 2;
        assertTrue(Game.player.saveItems(slot));
        assertEquals("the second save overwrites the first record", 1, slot.getSaveCount());
        PlayerRole.items[2] = 0;
        PlayerRole.items[13] = 0;
        assertTrue(Game.player.loadItems(slot));
        assertEquals(4, PlayerRole.items[2]);
        assertEquals(2, PlayerRole.items[13]);
    }
}
