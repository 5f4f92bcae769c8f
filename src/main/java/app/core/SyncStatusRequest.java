/*
 * Reports local status changes of sent messages, calls and voicemails back to the server in one
 * POST. getPayload turns each item into its server id plus a one-letter status, and sync state 4
 * takes precedence as "D". handleResult ignores the response body and puts all three input lists,
 * concatenated, in a SyncPayload on msg.obj. The lists must be non-null, because getPayload calls
 * isEmpty on each.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncStatusRequest extends RestApiRequest
{
  private List<ConversationItem> sentMessages;
  private List<ConversationItem> calls;
  private List<ConversationItem> voicemails;

  public SyncStatusRequest(List<ConversationItem> sentMessages, List<ConversationItem> calls, List<ConversationItem> voicemails)
  {
    super(2090, "/communications/status");
    this.sentMessages = sentMessages;
    this.calls = calls;
    this.voicemails = voicemails;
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

  @Override
  protected JSONObject getPayload() throws JSONException
  {
    JSONObject body = new JSONObject();
    JSONArray messagesJsons = new JSONArray();
    if(!sentMessages.isEmpty())
    {
      JSONObject conversationItemJson;
      for(ConversationItem message : sentMessages)
      {
        conversationItemJson = new JSONObject();
        conversationItemJson.put("messageId", message.getServerExternalId());
        Preconditions2.check(BuildConfig.DEBUG && message.getSyncState() != 1, "This message is already synchronized");
        String status = "";
        // Message state 5 is sent as "U" and state 3 as "R"; any other state sends an empty status
        // string.
        if(message.getSyncState() == 4)
        {
          status = "D";
        }
        else switch(message.getMessageState())
        {
          case 5:
            status = "U";
            break;
          case 3:
            status = "R";
            break;
        }
        conversationItemJson.put("messageStatus", status);
        messagesJsons.put(conversationItemJson);
      }
    }
    // The array is added even when it is empty, so the body always has all three keys.
    body.put("messages", messagesJsons);

    JSONArray callsJson = new JSONArray();
    if(!calls.isEmpty())
    {
      for(ConversationItem call : calls)
      {
        Preconditions2.check(BuildConfig.DEBUG && call.getSyncState() != 1, "This call is already synchronized");
        JSONObject callItem = new JSONObject();
        callItem.put("id", call.getServerExternalId());
        // A call with state 3 is sent as "S" and any other state as "N".
        callItem.put("status", call.getSyncState() == 4
            ? "D" : call.getMessageState() == 3 ? "S" : "N");


        callsJson.put(callItem);
      }
    }
    body.put("calls", callsJson);

    JSONArray voicemailsJson = new JSONArray();
    if(!voicemails.isEmpty())
    {
      for(ConversationItem vm : voicemails)
      {
        Preconditions2.check(BuildConfig.DEBUG && vm.getSyncState() != 1, "This voicemail is already synchronized");
        JSONObject vmJson = new JSONObject();
        vmJson.put("vmId", vm.getServerExternalId());
        // A voicemail with state 3 is sent as "R" and any other state as "U".
        vmJson.put("status", vm.getSyncState() == 4
            ? "D" : vm.getMessageState() == 3 ? "R" : "U");

        voicemailsJson.put(vmJson);
      }
    }
    body.put("voicemails", voicemailsJson);

    return body;
  }

  @Override
  protected void handleResult(JSONObject object, Message msg) throws JSONException, HandleException
  {
    // The order of the combined list is sent messages, then calls, then voicemails.
    List<ConversationItem> list = new ArrayList<>();

    list.addAll(sentMessages);
    list.addAll(calls);
    list.addAll(voicemails);

    msg.obj = new SyncPayload(list);
  }

  public class SyncPayload
  {
    private List<ConversationItem> messages;

    public SyncPayload(List<ConversationItem> messages)
    {
      this.messages = messages;
    }
  }
}
