/*
 * Represents an in-app message with a header, body, image and up to two buttons, each with text,
 * type and URL, plus a flag for dismissing after the user responds. The nested parser builds an
 * instance from a JSON string, and toJsonString writes one back using the same snake_case keys, so
 * the two methods form a round trip. String keys that are missing come back as empty strings and
 * are left out again on serialization, except message_id, which is always written.
 */
package app.core;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class AppboyNativeMessage
{
    public static class MessageParser
    {
        
        /**
         * Returns null for a null or empty input, for malformed JSON (after logging), or if
         * parsing yields no object; otherwise every field is read leniently, so a valid object
         * with none of the expected keys still produces a message with empty strings and a false
         * flag.
         */
        public static AppboyNativeMessage parse(String jsonContent)
        {
            if(TextUtils.isEmpty(jsonContent))
            {
                return null;
            } else
            {
                try
                {
					JSONObject json = JSONObjectInstrumentation.init(jsonContent);
                    if(json != null)
                    {

                        // optString yields an empty string for an absent key rather than throwing,
                        // so one missing field does not reject the whole message.
                        String messageId = json.optString("message_id");
                        String messageImage = json.optString("message_image");
                        String messageHeader = json.optString("message_header");
                        String messageBody = json.optString("message_body");
                        String primaryButtonText = json.optString("primary_button_text");
                        String primaryButtonType = json.optString("primary_button_type");
                        String primaryButtonUrl = json.optString("primary_button_url");
                        String secondaryButtonText = json.optString("secondary_button_text");
                        String secondaryButtonType = json.optString("secondary_button_type");
                        String secondaryButtonUrl = json.optString("secondary_button_url");
                        // An absent or unconvertible value falls back to false.
                        boolean shouldDismissAfterResponse = json.optBoolean("should_dismiss_after_user_response", false);
                        return new AppboyNativeMessage(messageId, messageImage, messageHeader, messageBody, primaryButtonText, primaryButtonType, primaryButtonUrl, secondaryButtonText, secondaryButtonType, secondaryButtonUrl, shouldDismissAfterResponse);
                    }
                }
                catch(JSONException e)
                {
                    AppLogger.getInstance().severe("Cannot parse appboy metadata from json");
                }
                // Reached after a caught parse error, or when the parsed object is null.
                return null;
            }
        }
    }


    public String getMessageImage()
    {
        return messageImage;
    }

    public String getMessageHeader()
    {
        return messageHeader;
    }

    public String getMessageBody()
    {
        return messageBody;
    }

    public String getPrimaryButtonText()
    {
        return primaryButtonText;
    }

    public String getPrimaryButtonType()
    {
        return primaryButtonType;
    }

    public String getPrimaryButtonUrl()
    {
        return primaryButtonUrl;
    }

    public String getSecondaryButtonText()
    {
        return secondaryButtonText;
    }

    public String getSecondaryButtonType()
    {
        return secondaryButtonType;
    }

    public String getSecondaryButtonUrl()
    {
        return secondaryButtonUrl;
    }

    public boolean shouldDismissAfterResponse()
    {
        return dismissAfterResponse;
    }

    /**
     * Each string field is added only when non-empty, so an empty header or button URL read by
     * parse is dropped here rather than written as an empty string.
     */
    public String toJsonString()
    {
        JSONObject json = new JSONObject();
        try
        {
            // message_id skips the emptiness check; with org.json a null value removes the key,
            // while an empty id is written as an empty string.
            json.put("message_id", messageId);
            if(!TextUtils.isEmpty(messageImage))
                json.put("message_image", messageImage);
            if(!TextUtils.isEmpty(messageBody))
                json.put("message_body", messageBody);
            if(!TextUtils.isEmpty(messageHeader))
                json.put("message_header", messageHeader);
            if(!TextUtils.isEmpty(primaryButtonText))
                json.put("primary_button_text", primaryButtonText);
            if(!TextUtils.isEmpty(primaryButtonUrl))
                json.put("primary_button_url", primaryButtonUrl);
            if(!TextUtils.isEmpty(primaryButtonType))
                json.put("primary_button_type", primaryButtonType);
            if(!TextUtils.isEmpty(secondaryButtonText))
                json.put("secondary_button_text", secondaryButtonText);
            if(!TextUtils.isEmpty(secondaryButtonUrl))
                json.put("secondary_button_url", secondaryButtonUrl);
            if(!TextUtils.isEmpty(secondaryButtonType))
                json.put("secondary_button_type", secondaryButtonType);
            // The dismiss flag is always written, so parse on this output restores it exactly.
            json.put("should_dismiss_after_user_response", dismissAfterResponse);
        }
        catch(JSONException e)
        {
            // Keys put before the failure remain, so the caller still gets a possibly partial JSON
            // string rather than null.
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        }
        // Serialization goes through the New Relic instrumentation.
        return !(json instanceof JSONObject) ? json.toString() : JSONObjectInstrumentation.toString(json);
    }

    /**
     * Calling equals on the literals makes a null buttonType return false instead of throwing.
     */
    public static boolean isPrimaryOrSpecial(String buttonType)
    {
        return "primary".equals(buttonType) || "special".equals(buttonType);
    }

    @Override
    public String toString()
    {
        // Debug text covering every field, nulls included; its labels, such as
        // primaryButtonClickUrl, differ from the JSON keys, and parse does not read this format.
        return "AppBoyNativeMessage{messageId='" + messageId + '\'' + ", messageImage='" + messageImage + '\'' + ", messageHeader='" + messageHeader + '\'' + ", messageBody='" + messageBody + '\'' + ", primaryButtonText='" + primaryButtonText + '\'' + ", primaryButtonType='" + primaryButtonType + '\'' + ", primaryButtonClickUrl='" + primaryButtonUrl + '\'' + ", secondaryButtonText='" + secondaryButtonText + '\'' + ", secondaryButtonType='" + secondaryButtonType + '\'' + ", secondaryButtonClickUrl='" + secondaryButtonUrl + '\'' + ", shouldDismissAfterUserResponse=" + dismissAfterResponse + '}';
    }

    private String messageId;
    private String messageImage;
    private String messageHeader;
    private String messageBody;
    private String primaryButtonText;
    private String primaryButtonType;
    private String primaryButtonUrl;
    private String secondaryButtonText;
    private String secondaryButtonType;
    private String secondaryButtonUrl;
    private boolean dismissAfterResponse;

    /**
     * Stores each argument as given with no checks; parse passes them in this same order, so
     * reordering the parameters here means updating that call too.
     */
    public AppboyNativeMessage(String messageId, String messageImage, String messageHeader, String messageBody, String primaryButtonText, String primaryButtonType, String primaryButtonUrl,
            String secondaryButtonText, String secondaryButtonType, String secondaryButtonUrl, boolean dismissAfterResponse)
    {
        this.messageId = messageId;
        this.messageImage = messageImage;
        this.messageHeader = messageHeader;
        this.messageBody = messageBody;
        this.primaryButtonText = primaryButtonText;
        this.primaryButtonType = primaryButtonType;
        this.primaryButtonUrl = primaryButtonUrl;
        this.secondaryButtonText = secondaryButtonText;
        this.secondaryButtonType = secondaryButtonType;
        this.secondaryButtonUrl = secondaryButtonUrl;
        this.dismissAfterResponse = dismissAfterResponse;
    }
}
