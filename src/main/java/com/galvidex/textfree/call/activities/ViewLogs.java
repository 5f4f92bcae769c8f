/*
 * Shows a text log file, whose path arrives in the intent extra "log_file_path", twenty lines per
 * page with first, previous, next and last buttons. An AsyncTask reads the whole file into the
 * shared lines list on a background thread behind a progress dialog. When it finishes, it shows
 * the first page and sets the initial button states. Each paging method sets page, joins that
 * slice of lines into the text view, and enables or disables buttons according to whether an
 * earlier or later page exists.
 */
package com.galvidex.textfree.call.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvidex.common.net.S2;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.core.AppLogger;
import app.core.BuildConfig;
import app.core.DebugAssert;
import app.core.DialogHelper;

@S2("UDCKO0h26Af1sCt43pjAii")
public class ViewLogs extends TFActivity implements View.OnClickListener {
	/**
	 * Dialog id passed to showDialog and removeDialog by the load task and matched in
	 * onCreateDialog.
	 */
	public static final int PD_LOADING = 1;
	/**
	 * Every line of the file with its newline re-added, filled by the load task and read by all
	 * paging methods.
	 */
	private List<String> lines;
	/**
	 * Zero-based page index; page p covers lines p*20 up to but not including (p+1)*20.
	 */
	private int page;
	private Button prevButton, nextButton, firstButton, lastButton;
	private TextView logsContent;
	private String logFilePath;
	private static final int LOGS_PER_PAGE = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_logs);
		logFilePath = getIntent().getStringExtra("log_file_path");
		DebugAssert.assertTrue(BuildConfig.DEBUG && !TextUtils.isEmpty(logFilePath), "This activity should receive the path to the log file");
		logsContent = (TextView) findViewById(R.id.logs_content);
		logsContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		((TextView) findViewById(R.id.title)).setText(new File(logFilePath).getName());
		firstButton = (Button) findViewById(R.id.button_page_first);
		firstButton.setOnClickListener(this);
		prevButton = (Button) findViewById(R.id.button_page_prev);
		prevButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.button_page_next);
		nextButton.setOnClickListener(this);
		lastButton = (Button) findViewById(R.id.button_page_last);
		lastButton.setOnClickListener(this);

		// The file is read off the main thread, and the button states are settled in
		// onPostExecute.
		new LoadLogsTask().execute();
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case PD_LOADING:
				return DialogHelper.newProgressDialog((Context) this);
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view against the ids of the four stored buttons.
		if (v.getId() == firstButton.getId()) {
			showFirstLogs();
		} else if (v.getId() == prevButton.getId()) {
			showPreviousLogs();
		} else if (v.getId() == nextButton.getId()) {
			showNextLogs();
		} else if (v.getId() == lastButton.getId()) {
			showLastLogs();
		}
	}

	private void showNextLogs() {
		page++;
		String logMsg = "";
		// For example, page 2 takes indices 40 to 59, and the bounds check lets a short final page
		// stop at lines.size().
		for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++) {
			if (i < lines.size()) {
				logMsg += lines.get(i);
			}
		}
		logsContent.setText(logMsg);
		firstButton.setEnabled(true);
		prevButton.setEnabled(true);
		// Turns off next and last once this page reaches the end; with 45 lines, page 2 gives 60
		// >= 45.
		if ((page + 1) * LOGS_PER_PAGE >= lines.size()) {
			nextButton.setEnabled(false);
			lastButton.setEnabled(false);
		}
	}

	private void showLastLogs() {
		// For 45 lines, ceil(2.25) - 1 gives page 2; for an empty file, ceil gives 0, and Math.max
		// keeps the page at 0 instead of -1.
		page = Math.max(0, (int) Math.ceil(lines.size() / (double) LOGS_PER_PAGE) - 1);
		String logMsg = "";
		for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++) {
			if (i < lines.size()) {
				logMsg += lines.get(i);
			}
		}
		logsContent.setText(logMsg);
		firstButton.setEnabled(true);
		prevButton.setEnabled(true);
		nextButton.setEnabled(false);
		lastButton.setEnabled(false);
	}

	private void showPreviousLogs() {
		page--;
		String logMsg = "";
		for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++) {
			logMsg += lines.get(i);
		}
		logsContent.setText(logMsg);
		// Stepping back always leaves a later page, so next and last are re-enabled, and first and
		// prev are disabled only on reaching page 0.
		nextButton.setEnabled(true);
		lastButton.setEnabled(true);
		if (page == 0) {
			firstButton.setEnabled(false);
			prevButton.setEnabled(false);
		}
	}

	private void showFirstLogs() {
		page = 0;
		String logMsg = "";
		for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++) {
			logMsg += lines.get(i);
		}
		logsContent.setText(logMsg);
		firstButton.setEnabled(false);
		prevButton.setEnabled(false);
		nextButton.setEnabled(true);
		lastButton.setEnabled(true);
	}

	@Override
	public void checkLoggedState() {
		// no logged-in check on this screen
	}
	
	class LoadLogsTask extends AsyncTask<Void, Void, String> {
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(PD_LOADING);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// keep the lines in order in the private property lines
			lines = new ArrayList<String>();
			try {
				File file = new File(logFilePath);
				FileInputStream stream = new FileInputStream(file);
				InputStreamReader reader = new InputStreamReader(stream);
				BufferedReader buffer = new BufferedReader(reader);
				String line = buffer.readLine();
				while (line != null) {
					// readLine strips the line terminator, so it is added back to keep the joined
					// page text on separate lines.
					lines.add(line + "\n");
					// read next line
					line = buffer.readLine();
				}
				stream.close();
			} catch (IOException e) {
				// A read failure is logged, and any lines read before it stay in the list.
				AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
			}
			String rv = "";
			try {
				// page is still 0 here, so this builds the first page, and the catch ends the loop
				// early when the file has fewer than 20 lines.
				for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++) {
					rv += lines.get(i);
				}
			} catch (IndexOutOfBoundsException e) {
				//ignore let's read what is available
			}
			
			return rv;
		}

		@Override
		protected void onPostExecute(String result) {
			removeDialog(PD_LOADING);
			firstButton.setEnabled(false);
			prevButton.setEnabled(false);
			// With at most 20 lines there is a single page, so next and last are turned off, while
			// first and prev are off because page 0 is shown.
			if (lines.size() <= LOGS_PER_PAGE) {
				nextButton.setEnabled(false);
				lastButton.setEnabled(false);
			}
			logsContent.setText(result);
		}
	}
}
