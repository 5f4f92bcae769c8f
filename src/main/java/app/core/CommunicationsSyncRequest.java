/*
 * Fetches the incremental communications sync and turns the response into item lists. The
 * constructor reads the stored since time from preferences and adds it as the "since" parameter,
 * together with startIndex 0. The payload names the supported message kinds. handleResult parses
 * the sent and received messages, calls, branded sender threads and voicemails into lists. It
 * writes the server's "now" back to preferences, so the next request is sent with that time as its
 * since value. It then packs the lists, the counters and the credit balance into a SyncBundle on
 * msg.obj. A timestamp that fails to parse aborts handling with an exception.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;

import app.core.AppConfig.ContentValuesHelper;
import app.core.AppConfig.PhoneNumberFormatter;
import app.core.AppConfig.PhoneValidator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationsSyncRequest extends RestApiRequest
{
  /**
   * The since value last applied to the request parameters; it stays 0 when the stored preference
   * is -1.
   */
  private long sinceTime;

  private boolean fetchAll;

  private boolean handleIoError;

  private static String unknownNumberLabel = "Unknown Number";

  /**
   * The since parameter is applied here in the constructor, so it is already present before the
   * request runs.
   */
  public CommunicationsSyncRequest()
  {
    super(2089, "/communications");
    applySince(Preferences.sinceTimePref.get());
  }

  /**
   * A since value of -1 means no previous sync. In that case no "since" parameter is added and
   * sinceTime is left unchanged, but "startIndex" is still added. Any other value is formatted and
   * then parsed back. The round trip guards against a format that loses precision: if the parsed
   * value differs from the original, or parsing fails, both values are logged and a single
   * exception is reported afterwards.
   */
  private void applySince(long since)
  {
    String msg = String.format("set since: %s; ", Long.toString(since));

    CrashLog.log(msg);

    boolean hadException = false;

    if(since != -1)
    {
      sinceTime = since;

      String sinceStr = TimeFormatter.formatDateTime(since);

      msg = String.format("since formatted: %s; ", sinceStr);

      CrashLog.log(msg);

      // Verify that since formatted string is the same as the original time
      try
      {
        long sinceParsed = TimeFormatter.parseDateTime(sinceStr);

        if(sinceParsed != since)
        {
          hadException = true;

          msg = String.format("since parsed back from string: %s; ", Long.toString(sinceParsed));

          CrashLog.log(msg);
        }
      }
      catch(ParseException pe)
      {
        msg = String.format("since parse exception: %s; ", pe.toString());
        CrashLog.log(msg);
        hadException = true;
      }

      // The formatted string is sent even when the round trip check failed, so the request is
      // never blocked by that check.
      addParam("since", sinceStr);
    }

    // log an exception with logger to include it in the logs
    if(hadException)
    {
      Exception ex = new RuntimeException("Since time exception! See TFA-6293 for more details");
      CrashLog.logException(ex);
    }

    // Retrieve all conversations from the first one
    addParam("startIndex", "0");
  }

  /**
   * Returns the value applied in the constructor, or 0 when the stored preference was -1.
   */
  public long getSinceTime()
  {
    return sinceTime;
  }

  /**
   * Set by the communications service before the request runs.
   */
  public void setFetchAll(boolean fetchAll)
  {
    this.fetchAll = fetchAll;
  }

  /**
   * Stores a flag on the request; nothing in this class reads it.
   */
  public void setHandleIoError(boolean handleIoError)
  {
    this.handleIoError = handleIoError;
  }

  @Override
  protected String getScheme()
  {
    return "https";
  }

  @Override
  protected int getAuthLevel()
  {
    return 4;
  }

  @Override
  protected String getRestMethod()
  {
    return "GET";
  }

  public boolean requiresAuth()
  {
    return true;
  }

  @Override
  protected JSONObject getPayload() throws JSONException
  {
    // The list of supported message kinds is fixed; every request declares the same two kinds.
    JSONObject object = new JSONObject();
    JSONArray array = new JSONArray();
    array.put("bsm");
    array.put("flagshipGroup");
    object.put("supportedMessages", array);
    return object;
  }

  @Override
  protected void handleResult(JSONObject object, Message msg) throws JSONException, HandleException
  {
    // All five arrays are required here: getJSONArray throws JSONException when a key is absent,
    // which aborts the whole result.
    List<ConversationItem> sentMessages = parseMessages(object.getJSONArray("sentMessages"), (byte) 2);
    List<ConversationItem> receivedMessages = parseMessages(object.getJSONArray("recMessages"), (byte) 1);
    List<ConversationItem> calls = parseCalls(object.getJSONArray("calls"));
    Pair<List<BsmThread>, List<BsmConversationItem>> brandedSenders = parseBrandedSenders(object.getJSONArray("brandedSystemMessages"));
    List<ConversationItem> voicemails = parseVoicemails(object.getJSONArray("voicemails"));

    // optString returns "" when "now" is absent, so timeSince stays -1. The next request then
    // omits the since parameter and starts from index 0.
    long timeSince = -1;
    String since = object.optString("now");

    try
    {
      if(!TextUtils.isEmpty(since))
      {
        timeSince = TimeFormatter.parseDateTime(since);
      }

      // The preference is written before the bundle is built, so the next sync window is set even
      // if a later step fails.
      Preferences.sinceTimePref.set(timeSince);
    }
    catch(ParseException e)
    {
      throw new HandleException(e);
    }

    int numTextsSent = object.optInt("numTextsSent");
    int numTextsRec = object.optInt("numTextsRec");
    // optDouble returns NaN when the key is missing, so the balance becomes NaN rather than 0.
    float creditBalance = (float) object.optDouble("callingCreditBalance");

    msg.obj = new SyncBundle(sentMessages, receivedMessages, calls, voicemails, timeSince, numTextsSent, numTextsRec, creditBalance,
        brandedSenders);
  }

  /**
   * Turns each call record into a ConversationItem of kind 3. "inbound" gives an incoming,
   * connected call addressed by fromPhone. "outgoing" gives an outgoing, connected call addressed
   * by toPhone. Any other type gives an incoming call that is not connected, also addressed by
   * fromPhone. Records with status "deleted" are skipped. Every kept record needs "id", the phone
   * field its type uses, and "time".
   */
  private List<ConversationItem> parseCalls(JSONArray array) throws JSONException, HandleException
  {
    List<ConversationItem> calls = new ArrayList<>();

    if(array == null)
    {
      return calls;
    }

    ConversationItem call;

    for(int i = 0; i < array.length(); i++)
    {
      JSONObject o = array.getJSONObject(i);

      String type = o.optString("type");
      String status = o.optString("status");

      // we ignore deleted items
      if("deleted".equals(status))
      {
        continue;
      }

      boolean isIncomingMessage = false;
      boolean outcall = false;

      if(type.equals("inbound"))
      {
        isIncomingMessage = true; 
        outcall=true;
      }
      else if(type.equals("outgoing"))
      {
        isIncomingMessage = false;
        outcall=true;
      }
      else
      {
        isIncomingMessage = true;
        outcall=false;
      }

      // The direction byte is 1 for incoming and 2 for outgoing, the same values parseMessages
      // receives as threadType.
      call = new ConversationItem((byte) 3, isIncomingMessage ? (byte) 1 : (byte) 2);
      call.setServerExternalId(o.getString("id"));

      if(outcall)
      {
        if(isIncomingMessage)
        {
          call.setAddress(o.getString("fromPhone"));
        }
        else
        {
          call.setAddress(o.getString("toPhone"));
        }
      }
      else
      {
        call.setAddress(o.getString("fromPhone"));
      }

      // Validity is checked on the raw number, because the address is only replaced with the
      // formatted version on the next line.
      call.setAddressType(PhoneValidator.isValid(call.getAddress()) ? (byte) 1 : (byte) 4);
      call.setAddress(PhoneNumberFormatter.format(call.getAddress()));

      // Parse time:
      String time = o.getString("time");
      try
      {
        call.setTimestamp(TimeFormatter.parseDateTime(time));
      }
      catch(ParseException e)
      {
        throw new HandleException(e);
      }

      call.setCallId(o.optString("callId"));

      // For incoming calls, "new" gives state 5 and "seen" gives state 3; any other status leaves
      // the state unset. Outgoing calls always get state 3.
      if(isIncomingMessage)
      {

        if("new".equals(status))
        {
          call.setMessageState((byte) 5);
        }
        else if("seen".equals(status))
        {
          call.setMessageState((byte) 3);
        }
      }
      else
      {
        call.setMessageState((byte) 3);
      }

      call.setConnected(outcall);

      call.setDuration(o.optLong("duration"));

      // A nonzero duration downgrades state 5 to 3. For example, an inbound call with status "new"
      // and duration 42 ends up with state 3.
      if(call.getDuration() != 0 && call.getMessageState() == 5)
      {
        call.setMessageState((byte) 3);
      }

      calls.add(call);
    }
    return calls;
  }

  /**
   * threadType 1 (received) reads the sender fields, and "unread" gives state 5, anything else 3.
   * threadType 2 (sent) reads the recipient fields, and "sent" gives state 2, anything else 3. Any
   * other threadType sets neither address nor state. "messageId", "messageText" and "time" are
   * required.
   */
  private List<ConversationItem> parseMessages(JSONArray array, byte threadType) throws JSONException, HandleException
  {
    List<ConversationItem> items = new ArrayList<>();
    if(array == null)
    {
      return items;
    }

    ConversationItem conv;
    for(int i = 0; i < array.length(); i++)
    {
      JSONObject o = array.getJSONObject(i);

      conv = new ConversationItem((byte) 1, threadType);
      conv.setServerExternalId(o.getString("messageId"));
      conv.setMessageText(o.getString("messageText"));
      String status = o.optString("messageStatus");
      // The item was already created and filled above; for a deleted status it is simply
      // discarded.
      if("deleted".equals(status))
      {
        continue;
      }

      switch(threadType)
      {
        case 1:
          conv.setName(o.optString("senderName"));
          conv.setAddressType(ContentValuesHelper.parseAddressType(o.optString("senderType")));
          conv.setAddress(PhoneNumberFormatter.format(o.optString("senderId")));
          if("unread".equals(status))
          {
            conv.setMessageState((byte) 5);
          }
          else
          {
            conv.setMessageState((byte) 3);
          }
          break;
        case 2:
          conv.setAddressType(ContentValuesHelper.parseAddressType(o.optString("recipientType")));
          conv.setAddress(PhoneNumberFormatter.format(o.optString("recipientId")));
          if("sent".equals(status))
          {
            conv.setMessageState((byte) 2);
          }
          else
          {
            conv.setMessageState((byte) 3);
          }
          break;
      }


      conv.setMessageType(ContentValuesHelper.parseMessageType(o.optString("messageType")));

      String time = o.getString("time");
      try
      {
        conv.setTimestamp(TimeFormatter.parseDateTime(time));
      }
      catch(ParseException e)
      {
        throw new HandleException(e);
      }

      // Empty entries are dropped and the rest are joined with commas. For example, ["a","","b"]
      // becomes "a,b", and an empty array yields "".
      if(o.has("mediaUrls"))
      {
        JSONArray mediaArray = o.getJSONArray("mediaUrls");
        int n = mediaArray.length();
        List<String> mediaUrls = new ArrayList<>(n);
        for(int j=0;j<n;j++)
        {
          String s = mediaArray.getString(j);
          if(!TextUtils.isEmpty(s))
          {
            mediaUrls.add(s);
          }
        }
        String json = TextUtils.join(",", mediaUrls);
        conv.setMediaUrl(json);
      }
      items.add(conv);
    }
    return items;
  }

  /**
   * Each voicemail becomes a kind-4 incoming item. The "status" string must exactly match a
   * ReviewStatus constant name, or valueOf throws IllegalArgumentException. "deleted" entries are
   * skipped. "reviewed" gives state 3. "unreviewed" gives state 5 and sends two analytics events,
   * once per sync that returns it.
   */
  private List<ConversationItem> parseVoicemails(JSONArray array) throws JSONException
  {
    List<ConversationItem> items = new ArrayList<>();
    if(array == null)
    {
      return items;
    }

    for(int i = 0; i < array.length(); i++)
    {
      JSONObject o = array.getJSONObject(i);

      ConversationItem conv = new ConversationItem((byte) 4, (byte) 1);

      conv.setServerExternalId(o.getString("vmId"));

      // Every voicemail requires "vmId", "status", "url", "duration", "senderName", "callId",
      // "time" and "transcription"; getString and getInt throw when any of them is missing.
      ReviewStatus status = ReviewStatus.valueOf(o.getString("status"));
      switch(status)
      {
        case deleted:
          continue;
        case reviewed:
          conv.setMessageState((byte) 3);
          break;
        case unreviewed:
          conv.setMessageState((byte) 5);

          // track voicemail-received event only if unread
          AnalyticsEvent.create("Voicemail received").withKey(AnalyticsEvent.AnalyticsEventKey.APPBOY).send();
          AnalyticsEvent.create("Voicemails").withKey(AnalyticsEvent.AnalyticsEventKey.FB).send();

          break;
        default:
          throw new IllegalArgumentException("Unknown voicemail status: " + status);
      }

      String url = o.getString("url");
      conv.setMediaUrl(url);

      int duration = o.getInt("duration");
      conv.setDuration(duration);

      // The raw senderId is set first, and two lines later it is replaced by its formatted
      // version.
      String senderId = o.optString("senderId");
      conv.setAddress(senderId);

      // numbers are stored formatted
      conv.setAddressType(ContentValuesHelper.parseSenderType(o.optString("senderType")));
      conv.setAddress(PhoneNumberFormatter.format(conv.getAddress()));
      conv.setName(o.getString("senderName"));

      conv.setCallId(o.getString("callId"));

      String time = o.getString("time");
      try
      {
        conv.setTimestamp(TimeFormatter.parseDateTime(time));
      }
      catch(ParseException e)
      {
        // A bad timestamp here raises RuntimeException, not the HandleException used for messages
        // and calls.
        throw new RuntimeException(e);
      }

      items.add(conv);

      // We should only create transcription item if it is non-empty
      String transcription = o.getString("transcription");
      if(!TextUtils.isEmpty(transcription))
      {
        // The transcription becomes its own kind-8 item that copies the voicemail's sender, call
        // id, duration and state. It is placed 1 ms after the voicemail, and its server id gets
        // the suffix "vt". For example, voicemail "abc" at time 5000 gives transcription "abcvt"
        // at time 5001.
        ConversationItem textItem = new ConversationItem((byte) 8,
            (byte) 1);
        textItem.setMessageText(transcription);
        textItem.setMediaUrl(null);
        textItem.setDuration(conv.getDuration());
        textItem.setAddressType(conv.getAddressType());
        textItem.setAddress(conv.getAddress());
        textItem.setName(conv.getName());
        textItem.setCallId(conv.getCallId());
        textItem.setTimestamp(conv.getTimestamp() + 1); // place sorted after vm
        textItem.setServerExternalId(conv.getServerExternalId() + "vt");
        textItem.setMessageState(conv.getMessageState());

        items.add(textItem);
      }
    }
    return items;
  }

  /**
   * Each entry yields one BsmThread, plus one item per element of its "messages" array. Each item
   * carries the thread's backend id and timestamp. Threads and items are returned as two flat
   * lists in a Pair. A bad timestamp raises RuntimeException.
   */
  private Pair<List<BsmThread>, List<BsmConversationItem>> parseBrandedSenders(JSONArray array) throws JSONException
  {
    List<BsmThread> threads = new ArrayList<>();
    List<BsmConversationItem> items = new ArrayList<>();

    if(array == null)
    {
      return new Pair(threads, items);
    }

    for(int i = 0; i < array.length(); i++)
    {
      JSONObject obj = array.getJSONObject(i);

      BsmThread thread = new BsmThread(obj.getString("id"), obj.getString("name"), obj.getString("pictureURL"));

      String time = obj.getString("time");
      try
      {
        thread.setTimeStamp(TimeFormatter.parseDateTime(time));
      }
      catch(ParseException e)
      {
        throw new RuntimeException(e);
      }

      threads.add(thread);

      JSONArray msgs = obj.getJSONArray("messages");

      for(int j = 0; j < msgs.length(); j++)
      {
        items.addAll(parseBrandedMessage(msgs.getJSONObject(j), thread.getBackendId(), thread.getTimeStamp()));
      }
    }

    return new Pair<>(threads, items);
  }

  /**
   * The expiration time is the device's current clock plus displayDuration minutes. For example, a
   * duration of 30 gives now + 1,800,000 ms; a missing duration gives 0, which means it expires
   * now. The cast to long before multiplying keeps large durations from overflowing int. The
   * method always returns a one-element list.
   */
  private List<BsmConversationItem> parseBrandedMessage(JSONObject msgObj, String id, long threadTimestamp) throws JSONException
  {
    List<BsmConversationItem> list = new ArrayList<>();

    int delay = msgObj.optInt("displayDuration");

    long expirationTime = System.currentTimeMillis() + (long)delay * 60 * 1000;

    BsmConversationItem item = new BsmConversationItem(id, msgObj.getString("id"), msgObj.optString("inboxPreviewText"), msgObj.optString("message"),
        msgObj.optString("mediaURL"), msgObj.optString("mediaClickURL"), delay, threadTimestamp, expirationTime);

    list.add(item);
    Assertions.check(BuildConfig.DEBUG && list.size() > 0, "List items are empty !");

    return list;
  }

  /**
   * An inner, non-static result holder, so each instance keeps a reference to the request that
   * built it.
   */
  public class SyncBundle
  {
    private List<ConversationItem> sentMessages;
    private List<ConversationItem> receivedMessages;
    private List<ConversationItem> calls;
    private List<ConversationItem> voicemails;
    private long sinceTime;
    private int sentCount;
    private int receivedCount;
    private float callingCreditBalance;

    private List<BsmThread> brandedSenders;
    private List<BsmConversationItem> brandedMessages;

    /**
     * The Pair from parseBrandedSenders is split into its thread list and its item list.
     */
    public SyncBundle(List<ConversationItem> sentMessages, List<ConversationItem> receivedMessages, List<ConversationItem> calls, List<ConversationItem> voicemails, long sinceTime, int sentCount, int receivedCount, float callingCreditBalance,
                      Pair<List<BsmThread>, List<BsmConversationItem>> data)
    {
      this.sentMessages = sentMessages;
      this.receivedMessages = receivedMessages;
      this.calls = calls;
      this.voicemails = voicemails;
      this.sinceTime = sinceTime;
      this.sentCount = sentCount;
      this.receivedCount = receivedCount;
      this.callingCreditBalance = callingCreditBalance;
      this.brandedSenders = data.first;
      this.brandedMessages = data.second;
    }

    public List<BsmThread> getBrandedSenders()
    {
      return brandedSenders;
    }

    public List<BsmConversationItem> getBrandedMessages()
    {
      return brandedMessages;
    }

    public List<ConversationItem> getSentMessages()
    {
      return sentMessages;
    }

    public List<ConversationItem> getReceivedMessages()
    {
      return receivedMessages;
    }

    public List<ConversationItem> getCalls()
    {
      return calls;
    }

    public List<ConversationItem> getVoicemails()
    {
      return voicemails;
    }

    public int getSentCount()
    {
      return sentCount;
    }

    public int getReceivedCount()
    {
      return receivedCount;
    }
  }
}
