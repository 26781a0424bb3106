/*
 * Builds store urls from the Market306376_sublink string resource and opens them through
 * IntentUtils.openWithFallback, choosing the store branch by checks in IntentUtils.
 */
package com.taltatec.itzylyrics;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/** Launches the Market activity showing the url you specify. */
public class Market306376 {
	public void runIntent(Context context){

		Context appContext = context.getApplicationContext();
		Resources res = appContext.getResources();
		String sublink = res.getString(R.string.Market306376_sublink);

		if(IntentUtils.isAmazonStore()) {
			String amzPublisher = IntentUtils.toAmazonId(sublink);
			// When toAmazonId yields an empty string, the user sees a toast and no url is opened.
			if(amzPublisher.length() > 0){
				IntentUtils.openWithFallback(context,
						"amzn://apps/" + amzPublisher,
						"http://www.amazon.com/gp/mas/dl/" + amzPublisher);
			}else{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (IntentUtils.usesStoreRedirect()) {
			String redirectUrl = IntentUtils.getStoreRedirectUrl(context, sublink);
			// With no usable redirect url nothing is opened and no message is shown.
			if(redirectUrl != null && !redirectUrl.equals("")){
				IntentUtils.openWithFallback(context,
						redirectUrl,
						redirectUrl);
			}
		}else{ 
			IntentUtils.openWithFallback(context,
					"market://" + sublink,
					(sublink.startsWith("details?") || sublink.startsWith("developer?"))?
						"http://play.google.com/store/apps/" + sublink : 
						(sublink.startsWith("dev?")? "https://play.google.com/store/apps/" + sublink : "http://play.google.com/store/" + sublink));
		}
	}
}
