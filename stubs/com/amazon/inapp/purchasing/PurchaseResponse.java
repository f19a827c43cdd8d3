// Stand-in for Amazon's in-app purchasing client (not the store): the answer to a purchase request.
package com.amazon.inapp.purchasing;

public final class PurchaseResponse
{
	public enum PurchaseRequestStatus
	{
		SUCCESSFUL,
		FAILED
	}

	private final PurchaseRequestStatus m_Status;
	private final Receipt m_Receipt;
	private final String m_sUserId;

	PurchaseResponse(PurchaseRequestStatus status, Receipt receipt, String sUserId)
	{
		m_Status = status;
		m_Receipt = receipt;
		m_sUserId = sUserId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return m_Status;
	}

	public Receipt getReceipt()
	{
		return m_Receipt;
	}

	public String getUserId()
	{
		return m_sUserId;
	}
}
