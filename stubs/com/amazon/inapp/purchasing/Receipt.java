// Stand-in for Amazon's in-app purchasing client (not the store): the receipt of a paid purchase.
package com.amazon.inapp.purchasing;

public final class Receipt
{
	private final String m_sSku;
	private final Item.ItemType m_ItemType;
	private final String m_sPurchaseToken;

	Receipt(String sSku, Item.ItemType itemType, String sPurchaseToken)
	{
		m_sSku = sSku;
		m_ItemType = itemType;
		m_sPurchaseToken = sPurchaseToken;
	}

	public String getSku()
	{
		return m_sSku;
	}

	public Item.ItemType getItemType()
	{
		return m_ItemType;
	}

	public String getPurchaseToken()
	{
		return m_sPurchaseToken;
	}

	/** The stand-in sells no subscriptions. */
	public SubscriptionPeriod getSubscriptionPeriod()
	{
		return null;
	}
}
