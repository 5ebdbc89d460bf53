/**
 * An item sold in the shop, read from /shop/items.txt by ResourceLoader.
 */
public final class ShopItem
{
	public String	name			= "";
	public String	description		= "";
	public int		price			= 0;
	public boolean	multiple			= false;// Sold again and again ("multiple"), not once only
	public boolean	usable			= false;// Used from the suitcase (it has a boost)
	public boolean	consumable		= false;// Used up when used (it has a boost)
	// Boosts in percent, applied by PetSimulation.useItem
	public int		healthBoost		= 0;
	public int		strengthBoost	= 0;
	public int		hygieneBoost	= 0;
	public int		happinessBoost	= 0;
	public int		hungerReduction	= 0;

	/**
	 * Boosts stay 0 and usable stays false until setBoosts is called.
	 */
	public ShopItem( String name, String description, int price, boolean multiple )
	{
		this.name = name;
		this.description = description;
		this.price = price;
		this.multiple = multiple;
	}

	public final void setBoosts( int health, int strength, int hygiene, int happiness, int hunger )
	{
		healthBoost = health;
		strengthBoost = strength;
		hygieneBoost = hygiene;
		happinessBoost = happiness;
		hungerReduction = hunger;
		// Items without a boost work by being owned
		usable = health != 0 || strength != 0 || hygiene != 0 || happiness != 0 || hunger != 0;
		// After setBoosts, consumable always equals usable.
		consumable = usable;
	}
}
