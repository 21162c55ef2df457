/*
 * Keeps one process-wide static map from each PlaybackAction to a replacement action and persists
 * it as JSON keyed by display name with codes as values. resolve fills the map with defaults the
 * first time it finds it empty. loadFromJson always resets to defaults first and then overrides
 * each action from the JSON. By default each action maps to itself, except Previous, which maps to
 * Rewind.
 */
package msa.apps.podcastplayer.settings;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionMapping
{
	private static final HashMap mapping = new HashMap();
	
	public static PlaybackAction resolve(PlaybackAction action)
	{
		if (mapping.isEmpty())
			resetMapping();
		// Returns null for a key that was never put, but after any reset every enum constant has
		// an entry.
		return (PlaybackAction) mapping.get(action); 
	}
	
	public static void setMapping (PlaybackAction input, PlaybackAction action)
	{
		mapping.put(input, action);
	}
	
	private static void resetMapping()
	{
		mapping.clear();
		for (PlaybackAction action:PlaybackAction.values())
		{
			mapping.put(action, action);
		}
		mapping.put(PlaybackAction.Previous, PlaybackAction.Rewind);
	}
	
	public static String toJson()
	{
		String result = null;
		if (mapping == null || mapping.isEmpty())
			return result;
		JSONObject root = new JSONObject();
		Set<PlaybackAction> keys = mapping.keySet();
		for (PlaybackAction key : keys)
		{
			try
			{
				root.put(key.getDisplayName(), ((PlaybackAction)mapping.get(key)).getCode());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		result = root.toString();
		return result;
	}
	
	public static void loadFromJson(String json)
	{
		JSONObject root = null;
		if (json != null && !json.isEmpty())
		{
			try
			{
				root = new JSONObject(json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}	
		}
		resetMapping();
		if (root != null)
		{
			for (PlaybackAction action:PlaybackAction.values())
			{
				// A missing key keeps the action's own code, and a code with no matching constant
				// becomes Play through fromCode.
				PlaybackAction effectiveAction = PlaybackAction.fromCode(root.optInt(action.getDisplayName(), action.getCode()));
				mapping.put(action, effectiveAction);
			}
		}
	}
}
