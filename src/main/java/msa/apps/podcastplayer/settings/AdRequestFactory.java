/*
 * Builds an AdRequest that registers the emulator and a fixed list of device hashes through
 * addTestDevice, so those devices receive test ads.
 */
package msa.apps.podcastplayer.settings;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
	public static AdRequest buildAdRequest() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("D8D9C4FA35CACFDB49E534EA01AE583B").addTestDevice("8C2D596B7A9AF7ACCC628535B736148C")
				.addTestDevice("7A6B730BC2A00E11159491ADB906CEC3").addTestDevice("675298936766A9A0F9593AB573EB96D7")
				.addTestDevice("46C96CC7A76A12F08036EDA643939CAC")
                .addTestDevice("BA359772D9E9E8B78858791B2FE7FCF6");
		return adRequestBuilder.build();
	}
}
