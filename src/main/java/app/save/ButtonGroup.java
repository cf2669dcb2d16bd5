/*
 * Defines a fixed catalogue of purchasable items as static instances, each holding an id, a title,
 * a description, a reward amount and its purchase state. ALL_ITEMS lists 17 of them for lookup and
 * totals. SUPPORTED is created but not listed, so findById never returns it. totalReward and
 * activeCount scan the first ITEM_COUNT entries and count an item only when both unlocked and
 * purchased are true.
 */
package app.save;

public class ButtonGroup
{
	public static ButtonGroup BOSS_CEDIT = new ButtonGroup("boss_cedit", false, "Unlock Alperen and Color Edit Mode", "Slashers is completely free!\r Please support us to add new fighters and other fan stuff!", 2);
	public static ButtonGroup CEDIT = new ButtonGroup("cedit", false, "Unlock Color Edit Mode", "Slashers is completely free!\r Please support us to add new fighters and other fan stuff!", 1);
	public static ButtonGroup ARCADE_CREDIT = new ButtonGroup("arcade_credit", true, "3 Credits for Eternal Challenge and Arcade Modes", "Slashers is completely free!\r Please support us to add new fighters and other fan stuff!", 1);

	public static ButtonGroup UNLOCK_DUKE = new ButtonGroup("unlock_duke", false, "Unlock Andre with All Colors", "", 1);
	public static ButtonGroup UNLOCK_NAGASHAPA = new ButtonGroup("unlock_nagashapa", false, "Unlock Nagashapa with All Colors", "", 1);
	public static ButtonGroup UNLOCK_RUNGARD = new ButtonGroup("unlock_rungard", false, "Unlock Rungard with All Colors", "", 1);
	public static ButtonGroup UNLOCK_JAMAN = new ButtonGroup("unlock_jaman", false, "Unlock Jaman with All Colors", "", 1);
	public static ButtonGroup UNLOCK_MIREI = new ButtonGroup("unlock_mirei", false, "Unlock Mirei with All Colors", "", 2);
	public static ButtonGroup UNLOCK_ALP = new ButtonGroup("unlock_alp", false, "Unlock Alperen with All Colors", "", 1);
	
	public static ButtonGroup SUPPORT_SHADOW = new ButtonGroup("support_shadow", false, "Unlock Alperen and Color Edit Mode", "", 1);
	public static ButtonGroup SUPPORT_APOLLO = new ButtonGroup("support_apollo", false, "Apollo Boss Support", "", 2);
	public static ButtonGroup SUPPORT_DEMONIC = new ButtonGroup("support_demonic", false, "Demonic Boss Support", "", 3);
	public static ButtonGroup SUPPORT_ANGELIC = new ButtonGroup("support_angelic", false, "Angelic Boss Support", "", 4);
	
	public static ButtonGroup SUPPORT_ULTIMATE = new ButtonGroup("support_ultimate", false, "Complete Unlock!", "Unlock all fighters and features\rRemove ads\r50000 medals", 10);
	public static ButtonGroup MEDALS5 = new ButtonGroup("medals5", true, "Buy 5.000 Medals", "", 0);
	public static ButtonGroup MEDALS20 = new ButtonGroup("medals20", true, "Buy 20.000 Medals", "", 1);
	public static ButtonGroup MEDALS100 = new ButtonGroup("medals100", true, "Buy 100.000 Medals", "", 10);

	
	public static ButtonGroup SUPPORTED = new ButtonGroup("supported", false, "Test", "", 0);
	
	
	public static ButtonGroup[] ALL_ITEMS =
	{
		SUPPORT_ULTIMATE,
		MEDALS5,
		MEDALS20,
		MEDALS100,
		
		BOSS_CEDIT,
		CEDIT,
		ARCADE_CREDIT,
		
		SUPPORT_SHADOW,
		SUPPORT_APOLLO,
		SUPPORT_DEMONIC,
		SUPPORT_ANGELIC,
		
		UNLOCK_DUKE,
		UNLOCK_NAGASHAPA,
		UNLOCK_JAMAN,
		UNLOCK_RUNGARD,
		UNLOCK_ALP,
		UNLOCK_MIREI,
	};
	// Further names of ALL_ITEMS and SUPPORT_ULTIMATE, for the same objects.
	public static ButtonGroup[] all = ALL_ITEMS;
	public static ButtonGroup fullUnlock = SUPPORT_ULTIMATE;
	
	/**
	 * Must equal the length of ALL_ITEMS, because totalReward and activeCount loop to this count
	 * while findById uses the array's length.
	 */
	public static int ITEM_COUNT = 17;

	// The item GameLoader.playCue hands to the platform store after a purchase is applied.
	public static ButtonGroup unlockItem;
	
	public boolean purchased;
	public int quantity;
	public String id;
	public boolean consumable;
	public boolean unlocked;
	public String title;
	public String description;
	/**
	 * Amount added to totalReward for each unit of quantity.
	 */
	public int rewardAmount;
	public String price;
	
	public ButtonGroup(String id, boolean consumable, String title, String description, int rewardAmount)
	{
		this.id = id;
		this.consumable = consumable;
		this.unlocked = false;
		this.title = title;
		this.description = description;
		this.rewardAmount = rewardAmount;
		// Every item starts with this same price text until other code assigns price.
		price = "0.99 USD";
	}

	public static int totalReward()
	{
		int r=0;
		for (int i =0; i < ITEM_COUNT; ++i)
		{
			ButtonGroup item = ALL_ITEMS[i];
			if (item.unlocked && item.purchased)
			{
				// A counted item with no recorded quantity is treated as one unit, and the field
				// stays at 1. For example, SUPPORT_ULTIMATE at quantity 0 becomes 1 and adds 10,
				// and MEDALS20 at quantity 3 adds 3.
				if (item.quantity == 0)
				{
					item.quantity = 1;
				}
				r+=item.quantity * item.rewardAmount;				
			}
		}
		return r;
	}
	
	// Counts the items in use, by the same test as totalReward: unlocked and purchased.
	public static int activeCount()
	{
		int n = 0;
		for (int i = 0; i < ITEM_COUNT; ++i)
		{
			if (ALL_ITEMS[i].unlocked && ALL_ITEMS[i].purchased)
			{
				n++;
			}
		}
		return n;
	}

	public final static ButtonGroup findById(String id)
	{
		// Returns the first item whose id equals the argument, or null if none does; a null
		// argument throws NullPointerException.
		for (int i = 0; i < ALL_ITEMS.length; ++i)
		{
			if (id.equals(ALL_ITEMS[i].id))
			{
				return ALL_ITEMS[i];
			}
		}
		
		return null;
	}

	// find is a further name of findById.
	public final static ButtonGroup find(String id)
	{
		return findById(id);
	}
	
}
