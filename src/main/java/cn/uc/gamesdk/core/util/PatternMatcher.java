/*
 * Tells whether a URL fits a regex rule in full. A null URL, or a rule that does not compile,
 * gives false rather than an exception.
 */
package cn.uc.gamesdk.core.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * URL规则匹配：规则为正则表达式，须匹配整个URL
 */
public class PatternMatcher {

	/**
	 * @return url完整匹配正则pattern时为true；url为null或规则写错时为false
	 */
	public static boolean matches(String url, String pattern) {
		if (url == null) {
			return false;
		}
		try {
			// matches() needs the whole URL to fit, so the rule a.c accepts abc but not xabc. The
			// pattern is compiled again on each call, and a null pattern is not caught.
			return Pattern.compile(pattern).matcher(url).matches();
		} catch (PatternSyntaxException e) {
			return false;
		}
	}
}
