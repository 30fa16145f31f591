/*
 * Detects WML pages that forward to another address on entry and extracts that address.
 * getWmlRedirectUrl accepts only a 200 response whose Content-Type contains the WML type and then
 * lets extractWmlRedirect pull the href out of the body with a regular expression. Either method
 * returns an empty string when no usable redirect is found.
 */
package cn.uc.gamesdk.core.download2;

import cn.uc.gamesdk.core.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class WmlUtil {

	private static final String CONTENT_TYPE_HEADER = "Content-Type";

	private static final String WML_CONTENT_TYPE = "text/vnd.wap.wml";

	public static String extractWmlRedirect(String wmlContent) {
		// Requires an exact CRLF between the onevent and go tags and one whitespace character
		// before each attribute. The group's dot stops at line breaks, so the match stays on the
		// go line.
		String regex = "<onevent\\stype=\\\"onenterforward\\\">\r\n<go\\shref=\\\"(.*)\\\"><\\/go><\\/onevent>";

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(wmlContent);
		String redirect = "";
		if (matcher.find() && matcher.groupCount() >= 1) {
			redirect = matcher.group(1);
			redirect = redirect.replace("&amp;", "&");

			if (!redirect.startsWith("http://") && !redirect.startsWith("https://")) {
				redirect = "";
			}
		}
		return redirect;
	}

	public static String getWmlRedirectUrl(String content, HttpResponse response,
			String url) {
		if (response.getStatusLine().getStatusCode() == 200) {
			Header contentType = response.getFirstHeader(CONTENT_TYPE_HEADER);
			if (contentType != null) {
				String contentPrefix = contentType.getValue();
				// A substring test, so a header such as text/vnd.wap.wml; charset=utf-8 also
				// counts as WML.
				if (contentPrefix.indexOf(WML_CONTENT_TYPE) > -1) {
					Logger.debug("WmlUtil", "getWmlRedirectURL", "wml content type");
					String redirect = WmlUtil.extractWmlRedirect(content);
					Logger.debug("WmlUtil", "getWmlRedirectURL", "wml redirect url:" + redirect);
					return redirect;
				}
			}

		}
		return "";
	}
}
