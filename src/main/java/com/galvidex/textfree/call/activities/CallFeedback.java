/*
 * Asks for call quality after a call and sends it with CallStatsManager. The general layout offers
 * four rating buttons. EXCELLENT and GOOD submit at once, with every detail answer "NO".
 * ACCEPTABLE and POOR swap in the detailed layout, whose eight checkboxes must have at least one
 * ticked before submitting. The called number and SIP call id come from the intent. The screen
 * finishes after submitting, or when event 4043 completes, and it ignores Back.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.DialogHelper;
import app.core.Request;
import app.core.AppLogger;
import app.core.EventBus;
import app.core.CallStatsManager;
import app.core.VoiceFeedbackRequest;

/**
 * Call quality feedback screen.
 * 
 */
public class CallFeedback extends TFActivity implements View.OnClickListener {

	/**
	 * Set by one of the four general buttons. It stays set while the detailed layout is shown, so
	 * submitFeedback can send it later.
	 */
	private VoiceFeedbackRequest.CallQuality rating;

	/**
	 * These boxes are bound only by setupViews(true). They stay null while the general layout is
	 * shown.
	 */
	private CheckBox breakingUp1Box;
	private CheckBox breakingUp2Box;
	private CheckBox staticOrFeedbackBox;
	private CheckBox echo1Box;
	private CheckBox echo2Box;
	private CheckBox notCompletedBox;
	private CheckBox droppedBox;
	private CheckBox otherBox;

	private String calledPhone;
	private String sipCallId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onNewIntent re-reads the same extras, so the latest call's number and id are the ones
		// submitted.
		readIntentExtras(getIntent());

		setupViews(false);
		// Registration for 4043 routes that event to onRequestCompleted, which finishes the
		// screen.
		EventBus.getInstance().register(4043, this);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		readIntentExtras(intent);
	}

	private void readIntentExtras(final Intent intent) {
		calledPhone = intent.getStringExtra("calledPhone");
		sipCallId = intent.getStringExtra("sipCallId");
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		final ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayHomeAsUpEnabled(false);
		supportActionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean shouldShowFullScreenAd() {
		return false;
	}

	/**
	 * Sets up the views to reflect either general or detailed feedback.
	 * 
	 * @param details
	 *            whether the views should be set up for detailed feedback or
	 *            not.
	 */
	private void setupViews(final boolean details) {
		// setContentView replaces the whole layout. Views from the general layout are gone once
		// the details are shown.
		setContentView(details ? R.layout.call_feedback_details
				: R.layout.call_feedback_general);
		if (details) {
			// Detailed feedback
			final Button submitButton = (Button) findViewById(R.id.tv_login);
			breakingUp1Box = (CheckBox) findViewById(R.id.cb_breaking_up1);
			breakingUp2Box = (CheckBox) findViewById(R.id.cb_breaking_up2);
			staticOrFeedbackBox = (CheckBox) findViewById(R.id.cb_static_or_feedback);
			echo1Box = (CheckBox) findViewById(R.id.cb_echo1);
			echo2Box = (CheckBox) findViewById(R.id.cb_echo2);
			notCompletedBox = (CheckBox) findViewById(R.id.cb_not_completed);
			droppedBox = (CheckBox) findViewById(R.id.cb_dropped);
			otherBox = (CheckBox) findViewById(R.id.cb_other);
			submitButton.setOnClickListener(this);
		} else {
			// General feedback
			final Button excellentButton = (Button) findViewById(R.id.button_excellent);
			final Button goodButton = (Button) findViewById(R.id.button_good);
			final Button acceptableButton = (Button) findViewById(R.id.button_acceptable);
			final Button poorButton = (Button) findViewById(R.id.button_poor);
			excellentButton.setOnClickListener(this);
			goodButton.setOnClickListener(this);
			acceptableButton.setOnClickListener(this);
			poorButton.setOnClickListener(this);
		}
	}

	@Override
	public void onRequestCompleted(final Request request, final Message msg) {
		switch (msg.what) {
		case 4043:
			finish();
			break;
		default:
		}
		super.onRequestCompleted(request, msg);
	}

	@Override
	public void onClick(final View v) {
		// The rating buttons leave this true, so submitRating runs. The submit button sets it
		// false because it already submitted or showed a dialog.
		boolean resume = true;
		switch (v.getId()) {
		case R.id.button_excellent:
			rating = VoiceFeedbackRequest.CallQuality.EXCELLENT;
			break;
		case R.id.button_good:
			rating = VoiceFeedbackRequest.CallQuality.GOOD;
			break;
		case R.id.button_acceptable:
			rating = VoiceFeedbackRequest.CallQuality.ACCEPTABLE;
			break;
		case R.id.button_poor:
			rating = VoiceFeedbackRequest.CallQuality.POOR;
			break;
		case R.id.tv_login:
			// This is reached only from the detailed layout, where the checkboxes have been bound.
			if (anyOptionChecked()) {
				submitFeedback(collectAnswers(false));
			} else {
				DialogHelper.showDialog(getSupportFragmentManager(),
						DialogHelper.newMessageDialog(
								getString(R.string.please_check_one_option),
								null), null);
			}
			resume = false;
			break;
		default:
			break;
		}
		if (resume) {
			submitRating();
		}
	}

	/**
	 * Submits rating and potential details for the call to the server.
	 */
	private void submitRating() {
		// The last call's stats are stored as the pending snapshot before either branch below, so
		// they are in place for the later submission.
		CallStatsManager.getInstance().setPendingSnapshot(
				Preferences.Voice.getLastCallStats());
		// For example, POOR reloads the view with checkboxes and waits for tv_login. GOOD finishes
		// straight away with eight "NO" answers.
		switch (rating) {
		case EXCELLENT:
		case GOOD:
			submitFeedback(collectAnswers(true));
			break;
		case ACCEPTABLE:
		case POOR:
			setupViews(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks if any option on the quality feedback screen is checked.
	 * 
	 * @return {@code true} if any option is checked.
	 */
	private boolean anyOptionChecked() {
		return breakingUp1Box.isChecked() || breakingUp2Box.isChecked()
				|| staticOrFeedbackBox.isChecked() || echo1Box.isChecked()
				|| echo2Box.isChecked() || notCompletedBox.isChecked()
				|| droppedBox.isChecked() || otherBox.isChecked();
	}

	/**
	 * Collects the answers about the quality of the call.
	 * 
	 * @param rateOverrideNo
	 *            if all answers should be "NO", i.e. the
	 *            user does not have any details about the rating given.
	 * @return one "YES" or "NO" answer per option.
	 */
	private String[] collectAnswers(final boolean rateOverrideNo) {
		// There are eight slots, and their order is the fixed order of the checkboxes below. Every
		// slot is filled in both branches.
		final String[] answers = new String[8];
		if (rateOverrideNo) {
			for (int i = 0; i < answers.length; i++) {
				answers[i] = "NO";
			}
		} else {
			answers[0] = breakingUp1Box.isChecked() ? "YES" : "NO";
			answers[1] = breakingUp2Box.isChecked() ? "YES" : "NO";
			answers[2] = staticOrFeedbackBox.isChecked() ? "YES" : "NO";
			answers[3] = echo1Box.isChecked() ? "YES" : "NO";
			answers[4] = echo2Box.isChecked() ? "YES" : "NO";
			answers[5] = notCompletedBox.isChecked() ? "YES" : "NO";
			answers[6] = droppedBox.isChecked() ? "YES" : "NO";
			answers[7] = otherBox.isChecked() ? "YES" : "NO";
		}
		return answers;
	}

	/**
	 * Ignore back pressed.
	 */
	@Override
	public void onBackPressed() {
		// Back is swallowed, so the screen closes only by submitting or by event 4043.
		AppLogger.getInstance().info(
				"Ignoring Back press on Call quality feedback screen");
	}

	/**
	 * Submits the feedback for this call's quality.
	 * 
	 * @param answers
	 *            the answers for each option.
	 */
	private void submitFeedback(final String[] answers) {
		// The screen finishes right after handing the data to CallStatsManager. There is no wait
		// for a reply here.
		CallStatsManager.getInstance().submitCallStats(rating, answers,
				calledPhone, sipCallId);
		finish();
	}

}
