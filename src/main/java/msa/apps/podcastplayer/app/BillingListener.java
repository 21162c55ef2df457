package msa.apps.podcastplayer.app;

import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Every callback except the error one redraws the activity; onBillingInitialized() sets licenseChecked first, so the
 * redraw sees it.
 */
class BillingListener implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {
  final AbstractInAppBillingActivityV3 activity;

  BillingListener(final AbstractInAppBillingActivityV3 activity) {
    this.activity = activity;
  }

  @Override
  public void onProductPurchased(String productId, TransactionDetails details) {
    activity.displayResource();
  }

  @Override
  public void onBillingError(int errorCode, Throwable error) {
  }

  @Override
  public void onBillingInitialized() {
    activity.licenseChecked = true;
    activity.displayResource();
  }

  @Override
  public void onPurchaseHistoryRestored() {
    activity.displayResource();
  }
}
