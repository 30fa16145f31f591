/*
 * Wraps a sid and a JSONObject of game data, supplied by the caller, into one JSONObject, with the
 * game data nested under the key gameData.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

public class ExternalGameInfoData implements DataProvider
{
	private static String TAG = "ExternalGameInfoData";

	private String sid;
	private JSONObject gameData;

	@Override
	public JSONObject toJsonObject()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			if (sid != null)
			{
				jsonObj.put("sid", sid);
			} else
			{
				jsonObj.put("sid", "");
			}

			// org.json removes a key when it is put with null, so an unset gameData leaves no
			// gameData key in the result.
			jsonObj.put("gameData", gameData);
			
		} catch (Exception e)
		{
			Logger.error(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}
	
	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setGameData(JSONObject gameData) {
		this.gameData = gameData;
	}
}
