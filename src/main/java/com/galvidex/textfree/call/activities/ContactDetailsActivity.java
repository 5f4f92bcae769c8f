/*
 * Shows one contact in a ContactDetailsFragment under a banner-ad parent, and adds an edit/add
 * item and a block item to the action bar. The fragment's state decides whether the edit item is
 * visible, which icon it uses and what tapping it does. Blocking asks for confirmation in a dialog
 * tagged "block_contact_dialog", then runs BlockNumbersTask over the fragment's numbers.
 * Completion messages arriving with what 2155 or 3029 start the block-finish or delete runnable.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.adlib.activities.AdlibBannerAdActivity;

import java.util.ArrayList;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.Request;
import app.core.BlockNumbersTask;
import app.core.BuildFlags;
import app.core.ContactBlockFinishRunnable;
import app.core.ContactDeleteRunnable;
import app.core.ContactDetailsFragment;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.DebugChecksBase;
import app.core.UniqueIdHolder;

public class ContactDetailsActivity extends AdlibBannerAdActivity
{
    private ContactDetailsFragment contactDetailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        // A new fragment is added when none was restored, and it takes the intent extras as its
        // arguments.
        if (savedInstanceState != null)
        {
            // After a restore the fragment manager already holds the fragment, so it is looked up
            // instead of adding a second copy. On a fresh start the field is still null and the
            // next block creates one.
            contactDetailsFragment = (ContactDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.contact_details_fragment);
        }
        if (contactDetailsFragment == null)
        {
            contactDetailsFragment = new ContactDetailsFragment();
            contactDetailsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.contact_details_fragment, contactDetailsFragment).commit();
        }
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();
        // Only code 2155 is registered here.
        EventBus.getInstance().register(2155, this);
    }

    @Override
    protected void configureActionBar()
    {
        super.configureActionBar();

        getSupportActionBar().setTitle(R.string.contact_details);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_contact_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        DebugChecksBase.check(BuildFlags.DEBUG && contactDetailsFragment != null, "onPrepareOptionsMenu called with null fragment");
        MenuItem item = menu.findItem(R.id.action_edit_contact);
        if (item != null)
        {
            // When hasSalesforceId() is true, the edit item is always hidden, whatever the other
            // flags say.
            if (contactDetailsFragment.hasSalesforceId())
            {
                item.setVisible(false);
            }
            else
            {
                // A contact with a company server id can be modified only if it is the current
                // user's. For example, a company contact of someone else gives false and is hidden
                // on the next line, while a contact with no company server id is always visible.
                boolean canBeModified = contactDetailsFragment.isCurrentUserContact() && contactDetailsFragment.hasCompanyServerId();
                boolean nativeContactFound = contactDetailsFragment.getNativeContactId() > 0;
                item.setVisible(!contactDetailsFragment.hasCompanyServerId() || canBeModified);
                // The add-person icon is used only when there is no native contact (id 0 or less)
                // and the contact cannot be modified. For example, native id 0 with no company
                // server id gives the add-person icon, and native id 12 gives the edit icon.
                item.setIcon(contactDetailsFragment == null || !nativeContactFound && !canBeModified ? R.drawable.add_person_icon : R.drawable.edit_contact);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_edit_contact:
                if (contactDetailsFragment != null)
                {
                    // Mirrors the icon logic: a native contact opens the native editor, the
                    // current user's company contact opens MyAccountActivity, and anything else
                    // opens the fragment's context menu.
                    if (contactDetailsFragment.getNativeContactId() > 0)
                    {
                        AppConfig.ContactsHelper.editNativeContact(contactDetailsFragment.getNativeContactId(), this);
                    }
                    else
                    {
                        if (contactDetailsFragment.isCurrentUserContact() && contactDetailsFragment.hasCompanyServerId())
                        {
                            startActivity(new Intent(this, MyAccountActivity.class));
                        }
                        else
                        {
                            contactDetailsFragment.openContextMenu();
                        }
                    }
                }
                break;
            case R.id.action_block:
                // Prevent self blocking
                if (contactDetailsFragment.isCurrentUserContact())
                {
                    DialogFragment cannotBlockYourselfDialog =
                            DialogHelper.newMessageDialog(getString(R.string.cannot_block_yourself,
                                    getString(R.string.app_name)), null);
                    DialogHelper.showDialog(getSupportFragmentManager(), cannotBlockYourselfDialog, null);
                }
                else
                {
                    // The tag must match the one checked in onDialogButtonClick.
                    DialogFragment d = DialogHelper.newNeutralButtonDialog(getString(R.string.block_contact_message), null, -1, getString(R.string.button_block), getString(R.string.button_cancel));
                    DialogHelper.showDialog(getSupportFragmentManager(), d, "block_contact_dialog");
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogButtonClick(int buttonClicked, DialogFragment fragment)
    {
        if ("block_contact_dialog".equals(fragment.getTag()))
        {
            // -1 is DialogInterface.BUTTON_POSITIVE, so only the Block button goes ahead; any
            // other button logs a cancel event.
            if (buttonClicked == -1)
            {
                // The loading dialog is shown before the analytics events and the task start.
                setLoadingDialogVisible(true);
                AnalyticsEvent.create("Blocks a contact").setProviders(UniqueIdHolder.uniqueIdProvider).putParam("Blocks a contact", "From Contact Details View").send();
                AnalyticsEvent.create("Block number").setProviders(UniqueIdHolder.uniqueIdProvider).putParam("Block number", "Block").send();
                AnalyticsEvent.create("block number").setProviders(AnalyticsEvent.AnalyticsEventKey.FB).send();

                if (contactDetailsFragment != null)
                {
                    // The numbers are copied into a new list, so the task works on its own list
                    // rather than the fragment's collection.
                    ArrayList<String> numbers = new ArrayList<String>(contactDetailsFragment.getNumbers());
                    new BlockNumbersTask(numbers).execute();
                }
            }
            else
            {
                AnalyticsEvent.create("Block number").setProviders(UniqueIdHolder.uniqueIdProvider).putParam("Block number", "Cancel").send();
            }
        }
        else
        {
            // Dialogs with any other tag are passed to the parent class.
            super.onDialogButtonClick(buttonClicked, fragment);
        }
    }

    @Override
    public void onRequestCompleted(Request request, Message response)
    {
        super.onRequestCompleted(request, response);
        if (2155 == response.what)
        {
            // Message.obtain(response) copies the delivered message, so the runnable holds its own
            // message object rather than the one passed in.
            Message successResponse = Message.obtain(response);
            runSafely(new ContactBlockFinishRunnable(this, successResponse));
        }
        else if (3029 == response.what)
        {
            // A 3029 reply needs no message data; only this activity is passed to the runnable.
            runSafely(new ContactDeleteRunnable(this));
        }
    }
}
