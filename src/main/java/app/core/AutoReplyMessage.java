/*
 * Auto-reply item that extends LabeledItem with an auto-reply id, reading the id, name and hidden
 * flag from JSON and writing the id and name back in toJson.
 */
package app.core;

import android.text.TextUtils;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoReplyMessage
	extends LabeledItem
{

	public AutoReplyMessage()
	{
	}

	public AutoReplyMessage(JSONObject json, int methodId)
	{
		super(json, methodId);
		try
		{
			// The id key comes from decodeString; any missing key throws, is logged, and skips the
			// later assignments, so name and hidden stay unset.
			autoreplyId = json.getString(decodeString(0, (byte) 0, (short) 0).intern());
			setName(json.getString("autoreplyId"));
			setHidden(json.getString("type").equals("D"));
		}
		catch (JSONException e)
		{
			AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
		}
	}

	public String getAutoreplyId()
	{
		return autoreplyId;
	}

	public void setAutoreplyId(String autoreplyId)
	{
		this.autoreplyId = autoreplyId;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject result = super.toJson();
		if (result == null)
		{
			return null;
		}
		try
		{
			// The name goes out under the same key it was read from, and only when non-empty.
			if (!TextUtils.isEmpty(getName()))
			{
				result.put("autoreplyId", getName());
			}
			// Uses the same decodeString arguments as the constructor, so the id is written under
			// the key it is read from.
			result.put(decodeString(0, (byte) 0, (short) 0).intern(), autoreplyId);
			return result;
		}
		catch (JSONException e)
		{
			AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
			return null;
		}
	}

	// Rebuilds an encoded string from the bytes in encodedKey.
	private static String decodeString(int offset, byte length, short base)
	{
		int index = 3 - offset * 2;
		int pos = 0;
		byte data[] = encodedKey;
		int value = 116 - base * 2;
		int size = length * 2 + 4;
		byte out[] = new byte[size];
		if (data == null)
			value = index + -size + 2;
		while (true)
		{
			index++;
			out[pos++] = (byte) value;
			if (pos == size)
				return new String(out, 0);
			value = value + -data[index] + 2;
		}
	}

	private static final byte encodedKey[] = {
		91, -28, -118, 42, 17, -17, 6
	};
	private String autoreplyId;
}
