// Stand-in for Amazon's in-app purchasing client (not the store): the answer to a purchase updates
// request. The app never asks for purchase updates, so this only has to compile.
package com.amazon.inapp.purchasing;

import java.util.Set;

public interface PurchaseUpdatesResponse
{
	Object getPurchaseUpdatesRequestStatus();
	Set<Receipt> getReceipts();
	Set<String> getRevokedSkus();
	boolean isMore();
	Object getOffset();
	String getUserId();
}
