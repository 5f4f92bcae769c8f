/*
 * Hosts one of three conversation fragments, chosen by the integer extra "key_conversation_type",
 * and takes the action bar title from "key_title". onCreate commits the fragment and keeps a
 * reference to it under the tag "advertisement_fragment". Later message and context-menu callbacks
 * go to that fragment first. The banner ad container is withheld for type 1.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.adlib.activities.AdlibBannerAdActivity;

import app.core.ContactAwareItem;
import app.core.AdvertisementConversationFragment;
import app.core.BaseAdvertisementConversationFragment;
import app.core.AdConversationFragment;
import app.core.DebugChecksBase;
import app.core.BuildConfig;

/**
 * Generic conversation advertisement activity.
 *
 */
public class AdvertisementConversationActivity extends AdlibBannerAdActivity {

	/**
	 * Holds the "key_title" extra, which applyTitleFromIntent stores and shows in the action bar.
	 */
	protected String title;
	/**
	 * Looked up by tag once the transaction has run. onSuccessMessage and onContextMenuClosed
	 * delegate to it.
	 */
	private BaseAdvertisementConversationFragment advertisementFragment;

	/**
	 * Default OnCreate lifecycle callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement_conversation_activity_layout);
		// A missing extra gives -1, which falls to the default case and throws. Only 0, 1 and 2
		// create a screen.
		final int conversationType = getIntent().getIntExtra("key_conversation_type", -1);
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (conversationType) {
			case 0:
				transaction.replace(R.id.advertisement_conversation_fragment, ContactAwareItem.newInstance(), "advertisement_fragment");
				break;
			case 1:
				transaction.replace(R.id.advertisement_conversation_fragment, AdConversationFragment.newInstance(), "advertisement_fragment");
				break;
			case 2:
				transaction.replace(R.id.advertisement_conversation_fragment, AdvertisementConversationFragment.newInstance(), "advertisement_fragment");
				break;
			default:
				throw new IllegalArgumentException("Invalid conversation type");
		}
		transaction.commit();
		// A commit alone runs asynchronously, so the pending transaction is forced to run here.
		// This lets findFragmentByTag below find the fragment just added.
		getSupportFragmentManager().executePendingTransactions();
		// The cast throws ClassCastException unless the fragment chosen above is an
		// BaseAdvertisementConversationFragment.
		advertisementFragment = (BaseAdvertisementConversationFragment) getSupportFragmentManager()
				.findFragmentByTag("advertisement_fragment");
		DebugChecksBase.check(BuildConfig.DEBUG && getIntent() != null && getIntent().getExtras() != null, "empty intent extras");
		applyTitleFromIntent(getIntent());
	}

	@Override
	protected boolean canDisplayActiveCallBadge() {
		return true;
	}

	/**
	 * Sets title from intent extras to supported action bar.
	 *
	 * @param intent
	 *            intent providing title extras.
	 */
	protected void applyTitleFromIntent(final Intent intent) {
		title = intent.getStringExtra("key_title");
		DebugChecksBase.check(BuildConfig.DEBUG && !TextUtils.isEmpty(title), "advertisement name is empty");
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void onContextMenuClosed(final Menu menu) {
		super.onContextMenuClosed(menu);
		advertisementFragment.prepareMenu(menu);
	}

	@Override
	public boolean onSuccessMessage(final Message msg) {
		Boolean eventHandled = false;
		if (advertisementFragment != null) {
			eventHandled = advertisementFragment.handleMessage(msg);
		}

		// The superclass sees the message only when no fragment is attached or the fragment
		// returned false.
		return eventHandled ? eventHandled : super.onSuccessMessage(msg);
	}


	@Override
	protected boolean clearNotifications() {
		return true;
	}

	@Override
	public RelativeLayout getAdContainer() {
		int intExtra = getIntent().getIntExtra("key_conversation_type", -1);
		// For type 1 (the AdConversationFragment case) there is no banner container. For 0 and 2
		// the superclass container is used.
		return intExtra != 1 ? super.getAdContainer() : null;
	}
}
