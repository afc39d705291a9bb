/*
 * Declares the calls the game makes to its host for toasts, dialogs, sharing, opening links,
 * interstitial and reward-video ads, link and ad availability, and the package name.
 */
package landero.nightmare.boyadventure.interfaces;

public interface Communicator {

	public void showToast(String text);

	public void exitDialog();

	public void showDialog(String title, String message, String button);

	public void share(String text);

	public void openURL(String url);

	public void showInterstitial(boolean install);

	public boolean hasLink();

	public boolean hasAd();

    public void showRewardVideo();

	public String getPackage();

    public void showNativeLink();
}
