/*
 * Extends ItemData with public rank, experience, health, mana, attack and defense fields.
 */
package unnamed;

public final class SaveSlot extends ItemData{
	public int level;
	public int kind;
	public int rank; // 等级
	public int exp; // 经验

	public int hp; // 生命
	public int mp; // 蓝量

	public int attack;
	public int defense;
}
