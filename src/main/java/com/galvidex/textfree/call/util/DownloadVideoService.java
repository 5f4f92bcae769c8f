package com.galvidex.textfree.call.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;

import java.util.Collections;

import app.core.AppConfig;
import app.core.AppLogger;
import app.core.BsmDao;
import app.core.BuildFlags;
import app.core.ContactDataAccess;
import app.core.DownloadVideoProgressListener;
import app.core.MediaDownloadRequest;
import app.core.MessageDescriptions;
import app.core.DebugChecksBase;

/**
 * The purpose of this service is downloading videos of conversation items.
 * The video can belong to both BSM and regular messages.
 */
public class DownloadVideoService extends IntentService {

	private static final String VIDEO_DOWNLOAD_EXTRA_KEY = "video_download";
	private static final String VIDEO_URL_EXTRA_KEY = "video_url";
	private static final String CONVERSATION_ITEM_ID_EXTRA_KEY = "conversation_item_id";
	private static final String IS_BSM_EXTRA_KEY = "is_bsm";

	/**
	 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the
	 * database reads and the blocking download below stay off the main thread.
	 */
	public DownloadVideoService() {
		super(DownloadVideoService.class.getSimpleName());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		// The action doubles as the request type. getLong and getBoolean give 0 and false when an
		// extra is missing.
		if (VIDEO_DOWNLOAD_EXTRA_KEY.equals(intent.getAction()) && intent.getExtras() != null) {
			downloadVideo(
					intent.getExtras().getString(VIDEO_URL_EXTRA_KEY),
					intent.getExtras().getLong(CONVERSATION_ITEM_ID_EXTRA_KEY),
					intent.getExtras().getBoolean(IS_BSM_EXTRA_KEY)
			);
		}
	}

	private void downloadVideo(String videoUrl, long conversationItemId, boolean isBsm) {
		DebugChecksBase.checkArgument(
				BuildFlags.isDebugBuild && !TextUtils.isEmpty(videoUrl),
				"The video URL is empty or null"
		);
		DebugChecksBase.checkArgument(
				BuildFlags.isDebugBuild && conversationItemId > 0,
				"The conversationItemId value is invalid " + String.valueOf(conversationItemId)
		);
		DebugChecksBase.checkArgument(
				BuildFlags.isDebugBuild && AppConfig.FileUtils.isVideoFile(videoUrl),
				"File is not a video " + String.valueOf(videoUrl)
		);

		//Get the last state for after downloading media.
		byte finalState;
		// The state is read before it is overwritten with the downloading value, so it can be
		// written back after success or failure.
		if (isBsm) {
			finalState = BsmDao.getConversationItemState(conversationItemId);
		} else {
			finalState = ContactDataAccess.getStateByConversationItem(conversationItemId);
		}

		// Get the local media path stored for the item.
		String address;
		// BSM items read the path from BsmDao and others from ContactDataAccess; every write below
		// follows the same split.
		if (isBsm) {
			address = BsmDao.getLocalMediaPath(conversationItemId);
		} else {
			address = ContactDataAccess.getAddressForConversationItem(conversationItemId);
		}

		if (!TextUtils.isEmpty(address) && AppConfig.FileUtils.fileExists(address)) {
			// If the local file exists, there is no point to download it again.
			AppLogger.getInstance().info("Local media path file already exists, no point downloading it; path = " + String.valueOf(address));
			return;
		}

		// Set the message state to download at first.
		if (isBsm) {
			BsmDao.updateMessageStatus(conversationItemId, 3);
		} else {
			ContactDataAccess.updateMessageState(Collections.singletonList(conversationItemId), (byte) 16);
		}

		// Get the file name from the URL of the file, in case there is no local path available.
		String fileName = AppConfig.FileUtils.getFileNameFromUrl(videoUrl);

		if (!TextUtils.isEmpty(fileName)) {
			String fullLocalPath = AppConfig.FileUtils.buildLocalPath(fileName);

			MediaDownloadRequest downloadProfileRequest = new MediaDownloadRequest(videoUrl, fullLocalPath, new DownloadVideoProgressListener(this, conversationItemId, isBsm));
			AppLogger.getInstance().info("Starting download for video from : " + videoUrl);

			// On failure only the saved state is restored. No path is stored, so a later request
			// downloads again.
			if (MessageDescriptions.isError(downloadProfileRequest.execute())) {
				if (isBsm) {
					BsmDao.updateMessageStatus(conversationItemId, finalState);
				} else {
					ContactDataAccess.updateMessageState(Collections.singletonList(conversationItemId), finalState);
				}
			} else {
				AppLogger.getInstance().info("Download finished for video from : " + videoUrl);

				// The path is stored before the saved state is written back, so this method never
				// restores the state without it.
				if (isBsm) {
					// Save the media in BSM database
					BsmDao.updateMessageText(conversationItemId, fullLocalPath);
					BsmDao.updateMessageStatus(conversationItemId, finalState);
				} else {
					// Save the local media path to the database.
					ContactDataAccess.updateLocalVideoPath(conversationItemId, fullLocalPath);

					ContactDataAccess.updateMessageState(Collections.singletonList(conversationItemId), finalState);
				}

				// The media scanner is told about the new file so it appears in the device media
				// store.
				MediaScannerConnection.scanFile(TFApplication.getInstance().getApplicationContext(), new String[] {
						fullLocalPath
				}, null, null);
			}

		}
	}

	/**
	 * Use this method to start the download service for a mms video.
	 *
	 * @param context            : the given context.
	 * @param videoUrl           : the video url to be stored.
	 * @param conversationItemId : the conversation item id for which the download is required.
	 */
	public static void startDownload(Context context, String videoUrl, long conversationItemId) {
		// Non-BSM shortcut for enqueueDownload.
		enqueueDownload(context, videoUrl, conversationItemId, false);
	}

	/**
	 * Use this method to start the download service for a BSM mms video.
	 *
	 * @param context            : the given context.
	 * @param videoUrl           : the video url to be stored.
	 * @param conversationItemId : the conversation item id for which the download is required.
	 * @param isBsm              : flag to mark a BSM message.
	 */
	public static void enqueueDownload(Context context, String videoUrl, long conversationItemId, boolean isBsm) {
		DebugChecksBase.checkArgument(
				BuildFlags.isDebugBuild && TFService.getTFInstance().isLogged(),
				"User has to be logged in for this"
		);

		// The action and extra keys must match those read in onHandleIntent.
		Intent intent = new Intent(context, DownloadVideoService.class);
		intent.setAction(VIDEO_DOWNLOAD_EXTRA_KEY);
		intent.putExtra(VIDEO_URL_EXTRA_KEY, videoUrl);
		intent.putExtra(CONVERSATION_ITEM_ID_EXTRA_KEY, conversationItemId);
		intent.putExtra(IS_BSM_EXTRA_KEY, isBsm);

		context.startService(intent);
	}
}
