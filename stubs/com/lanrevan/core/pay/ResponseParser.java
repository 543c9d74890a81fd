// Small working replacement for the LanreVan SDK's response parser in this project: it reads the
// server's JSON answer; a missing or unreadable answer or field throws PayException.
package com.lanrevan.core.pay;

import com.lanrevan.common.exception.PayException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	public static ParsedResponse parse(String content) throws PayException {
		if (content == null) {
			throw new PayException("empty response");
		}
		try {
			return new ParsedResponse(new JSONObject(content));
		} catch (JSONException e) {
			throw new PayException(e.getMessage());
		}
	}

	public static class ParsedResponse {
		private final JSONObject json;

		ParsedResponse(JSONObject json) {
			this.json = json;
		}

		public int getInt(String name) throws PayException {
			try {
				return json.getInt(name);
			} catch (JSONException e) {
				throw new PayException(e.getMessage());
			}
		}
	}
}
