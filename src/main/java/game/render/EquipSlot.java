/*
 * Ten equipment slot constants, each holding the display string passed to its constructor,
 * readable through the public field or getLabel.
 */
package game.render;

/** Standard equipment slots with their display labels. */
public enum EquipSlot {
	HEAD("Head"),
	CHEST("Chest"),
	LEG_ARMOR("Leg Armor"),
	FEET("Feet"),
	BACKPACK("Backpack"),
	GLOVES("Gloves"),
	FACE("Face"),
	LEG_POUCH("Leg Pouch"),
	BACK("Back"),
	LEG("Leg");

	public final String label;

	EquipSlot(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
