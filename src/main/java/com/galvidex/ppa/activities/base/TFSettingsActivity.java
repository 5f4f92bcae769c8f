/*
 * Sets up a settings screen as a list backed by an adapter the subclass supplies, with a title
 * from getTitleText. The list is refreshed on every resume and after submissions, and message 1020
 * closes the submitting progress dialog. setSubmitting(true) opens that dialog and tells
 * ProgressController. setSubmitting(false) only refreshes the list, so the dialog stays up until
 * 1020 arrives or hideProgress is called.
 */
package com.galvidex.ppa.activities.base;

import com.galvidex.textfree.call.activities.base.TFActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.ppa.R;

import app.core.ProgressController;
import unnamed.SettingsHelper;

/**
 * Basic class for settings activities.
 */
public abstract class TFSettingsActivity<T extends BaseAdapter> extends TFActivity implements AdapterView.OnItemClickListener {

    /** The adapter for the list view. */
    protected T adapter;
    /** The list view. */
    protected ListView listView;
    /** The input method manager. */
    protected InputMethodManager inputMethodManager;
    /** The progress dialog. */
    protected ProgressDialog progressDialog;
    protected SettingsHelper settingsHelper;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.options);

        // createAdapter must return a non-null adapter before the list is bound, since
        // notifyAdapter later calls it without a check.
        adapter = createAdapter(this);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);

        // get the input method manager.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        ((TextView) findViewById(R.id.options_title)).setText(getTitleText());
    }

    @Override
    public void onResume() {
        super.onResume();

        notifyAdapter();
    }

    protected void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean processMessage(final Message msg) {
        switch (msg.what) {
            case 1020:
                hideProgress();
                break;
        }

        return super.processMessage(msg);
    }

    protected void showProgress() {
        // Replaces any earlier dialog reference, so hideProgress dismisses only the most recent
        // one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_submitting));
        progressDialog.show();
    }

    protected void hideProgress() {
        // Does nothing when no dialog is up, so a 1020 that arrives twice refreshes the list only
        // once.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;

            notifyAdapter();
        }
    }

    protected void setSubmitting(final boolean submit) {
        
        // show the progress while submitting.
        if (submit) {
            showProgress();
        } else {
            // Ending a submission refreshes the rows but leaves any progress dialog open.
            notifyAdapter();
        }
        
        // pass the state on to the progress controller.
        ProgressController.getInstance().setSubmitting(submit);
    }

    protected abstract CharSequence getTitleText();

    /**
     * Called once from onCreate with this activity as the context.
     */
    protected abstract T createAdapter(Context ctx);
}
