// Stand-in for Amazon's in-app purchasing client (not the store): the answer to an item data
// request. The app never asks for item data, so this only has to compile.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public interface ItemDataResponse
{
	Object getItemDataRequestStatus();
	Set<String> getUnavailableSkus();
	Map<String, Item> getItemData();
}
