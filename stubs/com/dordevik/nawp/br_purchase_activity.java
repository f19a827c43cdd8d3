// Stand-in for the Billing Revolution purchase screen (the billing service is not rebuilt). It reads
// the purchase from its intent and finishes at once, unpaid: a declined transaction with an empty
// license token and transaction id.
package com.dordevik.nawp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class br_purchase_activity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		Log.i("br_purchase_activity", "purchase of " + request.getStringExtra("upc") + " \"" + request.getStringExtra("product_title")
				+ "\" from " + request.getStringExtra("bid") + " (" + request.getStringExtra("service_env") + ") by " + request.getStringExtra("cua"));

		Intent result = new Intent();
		result.putExtra("br_transaction_status", "DECLINED");
		result.putExtra("br_licensetoken", "");
		result.putExtra("br_transaction_id", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
