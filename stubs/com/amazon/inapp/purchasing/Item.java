// Stand-in for Amazon's in-app purchasing client (not the store): a store item. The app never asks
// for item data, so this only has to compile.
package com.amazon.inapp.purchasing;

public interface Item
{
	enum ItemType
	{
		CONSUMABLE
	}

	String getSku();
	ItemType getItemType();
	String getTitle();
	String getPrice();
	String getDescription();
	String getSmallIconUrl();
}
