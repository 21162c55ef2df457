/*
 * A base activity that owns one BillingProcessor for the no-ads purchase, created in onCreate and
 * released in onDestroy. adFree is read from the processor only in displayResource, and only once
 * licenseChecked is set. Subclasses react to it through onLicenseRefreshed.
 */
package msa.apps.podcastplayer.app;

import android.content.Intent;
import android.os.Bundle;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Holds the "no ads" in-app purchase: the licence is the Play billing service's answer for it.
 */
public abstract class AbstractInAppBillingActivityV3 extends BaseThemeActivity {
	// Product id of the "no ads" purchase.
	static final String PRODUCT_NO_ADS = "no_ads";
	// The app's Play public key (base64); the tree holds none.
	static final String LICENSE_KEY = null;

	boolean adFree = false;
	boolean licenseChecked = false;
	private BillingProcessor billingProcessor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingProcessor = new BillingProcessor(this, LICENSE_KEY, new BillingListener(this));
	}

	/**
	 * Returns the cached adFree value, which stays false until displayResource has run with
	 * licenseChecked set.
	 */
	public boolean isLicensed() {
		return adFree;
	}

	public void purchaseNoAds() {
		billingProcessor.purchase(this, PRODUCT_NO_ADS);
	}

	/** Called after the licence state was read again. */
	public void onLicenseRefreshed() {
	}

	void displayResource() {
		if (licenseChecked)
			adFree = billingProcessor.isPurchased(PRODUCT_NO_ADS);
		onLicenseRefreshed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The processor sees every activity result first. Only results it does not handle reach
		// the default handling.
		if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// The null check covers an onDestroy that comes after onCreate failed before the processor
		// was created.
		if (billingProcessor != null)
			billingProcessor.release();
		super.onDestroy();
	}
}
