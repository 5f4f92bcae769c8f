/*
 * Sends one text message, optionally with media ids, as a background, authenticated POST. The
 * constructor stores the message fields and adds a "lang" parameter built from the default locale.
 * getPayload serializes the fields and translates the byte address types to strings. handleResult
 * parses the server times, turns any info or error text into extra incoming items, and puts a
 * SendResult on msg.obj.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendTextMessageRequest extends RestApiRequest
{
  private String messageText;
  private String recipientId;
  private byte recipientType;
  private String senderId;
  private String senderName;
  private byte senderType;
  private List<Long> mediaIds;
  private boolean sendAsSms;
  private String purpose;

  public SendTextMessageRequest(String messageText, String recipientId, int recipientType, String senderId, int senderType, String senderName, List<Long> mediaIds, boolean sendAsSms, String purpose)
  {
    super(2015, "/messages/text/send");

    this.messageText = messageText;
    this.recipientId = recipientId;
    this.recipientType = (byte) recipientType;
    this.senderId = senderId;
    this.senderName = senderName;
    this.senderType = (byte) senderType;
    this.mediaIds = mediaIds;
    this.sendAsSms = sendAsSms;
    this.purpose = purpose;

    // The tag is language and country joined by a dash. For example, English in the US gives
    // "en-US"; a locale with no country gives "en-".
    addParam("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    setBackground(true);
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
    return "POST";
  }

  public boolean requiresAuth()
  {
    return true;
  }

  @Override
  protected JSONObject getPayload() throws JSONException
  {
    JSONObject object = new JSONObject();
    object.put("messageTxt", messageText);
    object.put("recipientId", recipientId);
    // Address type 1 is sent as "phone", 2 as "email" and 3 as "userId".
    object.put("recipientType", formatAddressType(recipientType));
    object.put("senderId", senderId);
    object.put("senderType", formatAddressType(senderType));
    object.put("senderName", senderName);

    // Ids equal to -1 are dropped, and the key is left out when none remain. For example, [5, -1]
    // sends [5], and [-1] sends no mediaIds key at all.
    if(mediaIds != null && mediaIds.size() > 0)
    {
      JSONArray array = new JSONArray();
      for(Long mediaId : mediaIds)
      {
        if(mediaId.longValue() != -1L)
        {
          array.put(mediaId);
        }
      }
      if(array.length() > 0)
      {
        object.put("mediaIds", array);
      }
    }

    object.put("sendAsSms", sendAsSms ? 1 : 0);

    // The purpose is sent only when it is non-empty.
    if(!TextUtils.isEmpty(purpose))
    {
      Preconditions2.check(BuildConfig.DEBUG && purpose.equals("announcement") || purpose.equals("invite") || purpose.equals("normal"), "Invalid purpose: " + purpose);
      object.put("purpose", purpose);
    }

    return object;
  }

  public String getRecipientId()
  {
    return recipientId;
  }

  /**
   * Any other type returns null. org.json's put with a null value leaves the key out of the
   * payload.
   */
  private String formatAddressType(int type)
  {
    switch(type)
    {
      case 1:
        return "phone";
      case 2:
        return "email";
      case 3:
        return "userId";
    }

    Preconditions2.check(BuildConfig.DEBUG, "No other formats are allowed");

    return null;
  }

  @Override
  protected void handleResult(JSONObject object, Message msg) throws JSONException, HandleException
  {
    // "now", "timeSent" and "messageId" are required, and both times must parse, or handling
    // fails.
    String s = object.getString("now");
    String s2 = object.getString("timeSent");
    String infoMsg = object.optString("infoMessage");
    String error = object.optString("error");

    // Parse "now" and "timeSent":
    long now, timeSent;
    try
    {
      now = TimeFormatter.parseDateTime(s);
      timeSent = TimeFormatter.parseDateTime(s2);
    }
    catch(ParseException e)
    {
      throw new HandleException(e);
    }

    List<ConversationItem> messages = new ArrayList<>();
    String messageId = object.getString("messageId");

    // The extra items are timestamped just after the send time so they sort after the sent
    // message, with info before error. For example, timeSent 1000 gives info at 1001 and error at
    // 1002.
    if(!TextUtils.isEmpty(infoMsg))
    {
      messages.add(new ConversationItem(recipientId, (byte) 1, null, (byte) 1, infoMsg,
          (byte) 1, timeSent + 1, 0, false, (byte) 5, recipientType));
    }
    if(!TextUtils.isEmpty(error))
    {
      messages.add(new ConversationItem(recipientId, (byte) 1, null, (byte) 1, error,
          (byte) 1, timeSent + 2, 0, false, (byte) 5, recipientType));
    }

    // Sent and received message counts from the server
    int sentCount = object.optInt("numTextsSent");
    int receivedCount = object.optInt("numTextsRec");

    msg.obj = new SendResult(now, sentCount, receivedCount, messageId, timeSent, messages);
  }

  public class SendResult extends Request.RequestRef<SendTextMessageRequest>
  {
    private long now;
    private int sentCount;
    private int receivedCount;

    private String messageId;
    private long timeSent;
    private List<ConversationItem> messages;

    public SendResult(long now, int sentCount, int receivedCount, String messageId, long timeSent, List<ConversationItem> messages)
    {
      this.now = now;
      this.sentCount = sentCount;
      this.receivedCount = receivedCount;

      this.messageId = messageId;
      this.timeSent = timeSent;
      this.messages = messages;
    }

    public long getTimeSent()
    {
      return timeSent;
    }

    public String getMessageId()
    {
      return messageId;
    }

    public List<ConversationItem> getMessages()
    {
      return messages;
    }
  }
}
