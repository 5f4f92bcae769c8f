/*
 * Runnable that looks up a brand thread by name or by id, refreshes its stored value and shows a
 * message notification for it. When the brand is not found, it saves the notification details in
 * preferences and starts a communications fetch instead.
 */
package app.core;

import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;

public class ContactUpdateTask
	implements Runnable
{
	final TFService service;
	final boolean byName;
	final String key;
	final String newName;
	final String displayName;
	final boolean flag;
	final String extra;

	public ContactUpdateTask(TFService svc, boolean bn, String k, String nn, String dn, boolean fl,
		String ex)
	{
		this.service = svc;
		this.byName = bn;
		this.key = k;
		this.newName = nn;
		this.displayName = dn;
		this.flag = fl;
		this.extra = ex;
	}

	@Override
	public void run()
	{
		BsmThread brand;
		if (byName)
		{
			brand = BsmDao.getBrandByName(key);
		} else
		{
			brand = BsmDao.getBrand(key);
		}
		if (brand != null)
		{
			// Updates only when both the brand's picture URL and newName are non-empty and differ;
			// the notification then prefers newName, falling back to the stored picture URL when
			// newName is empty.
			if (!TextUtils.isEmpty(brand.getPictureUrl()) && !TextUtils.isEmpty(newName)
				&& !brand.getPictureUrl().equals(newName))
			{
				BsmDao.updateThreadStatus(brand.getBackendId(), newName);
			}
			PingerNotificationManager.showMessageNotification(brand.getName(), displayName, brand
				.getBackendId(), TextUtils.isEmpty(newName) ? brand.getPictureUrl() : newName, flag,
				extra);
		} else
		{
			// Brand not known yet: remember the notification and fetch communications.
			Preferences.PendingBrandNotification.setExtra(extra);
			Preferences.PendingBrandNotification.setFlag(flag);
			Preferences.PendingBrandNotification.setBrand(key, displayName);
			PingerCommunicationsService.startGetCommunicationsWithCheck(PingerApplication
				.getInstance().getApplicationContext(), false, false);
		}
	}
}
