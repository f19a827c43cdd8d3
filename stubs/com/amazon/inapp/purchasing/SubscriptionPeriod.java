// Stand-in for Amazon's in-app purchasing client (not the store): the period of a subscription
// receipt. The stand-in sells no subscriptions, so this only has to compile.
package com.amazon.inapp.purchasing;

import java.util.Date;

public interface SubscriptionPeriod
{
	Date getStartDate();
	Date getEndDate();
}
