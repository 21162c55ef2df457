package msa.apps.podcastplayer.app;

import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Every callback except the error one redraws the activity; b() sets licenseChecked first, so the
 * redraw sees it.
 */
class BillingListener implements com.anjlab.android.iab.v3.e {
  final AbstractInAppBillingActivityV3 activity;

  BillingListener(final AbstractInAppBillingActivityV3 activity) {
    this.activity = activity;
  }

  @Override
  public void a(String productId, TransactionDetails details) {
    activity.displayResource();
  }

  @Override
  public void a(int errorCode, Throwable error) {
  }

  @Override
  public void b() {
    activity.licenseChecked = true;
    activity.displayResource();
  }

  @Override
  public void a() {
    activity.displayResource();
  }
}
