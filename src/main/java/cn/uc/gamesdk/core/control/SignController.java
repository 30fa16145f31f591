/*
 * Produces and checks signatures for a payload, using a key fetched from the server for each
 * domain and version. sign and verify lowercase the requested type and dispatch to the MD5 or RSA
 * helpers. The signing helpers get their key through getDomainKey, which fills a static map on
 * first use and then reads from it. MD5 verification re-signs the data and compares the strings.
 * Results come back as SdkResponse objects whose data is a JSONObject under the key "result".
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.login2.GetRSACertData;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.security.DigestUtil;
import cn.uc.gamesdk.core.util.security.RsaSigner;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名，验签相关
 */
public class SignController {
	private static final String TAG = "SignCtrl";
	
	public static final String SIGN_MD5 = "md5";
	public static final String SIGN_RSA = "rsa";
	
	/**
	 * Lazily created map from "domain_ver" to the key text fetched from the server. Only non-empty
	 * keys are stored, so a failed fetch is retried on the next request.
	 */
	private static HashMap<String, String> keyCache;
	
	
	
	//-------------------------------以下为内部函数---------------------------------//
	
	/**
	 * 利用MD5算法进行签名
	 * @param data 需要签名的数据
	 * @param domain
	 * @param ver
	 * @return
	 */
	private static SdkResponse signWithMd5(String data, String domain, String ver) {
		SdkResponse response;
		// The first request for a domain and version pair goes to the server. An empty result
		// means the fetch failed and leads to code -10 below.
		String key = getDomainKey(domain, ver);
		if (!StringUtils.isEmpty(key)) { //成功获取到密钥key
			// The key is a salt appended after the data, and the hex digest is uppercased. For
			// example, data "a=1" with key "k" hashes "a=1k".
			String sign = DigestUtil.md5(data + key).toUpperCase();
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("result", sign);
				response = SdkResponse.ofSuccess(jsonData, "生成MD5签名成功");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG,"signResult", "生成MD5签名失败", e);
				response = SdkResponse.failure("生成MD5签名失败");
			}
		} else {
			response = SdkResponse.withCode(-10, "域名密钥获取失败");
		}
		return response;
	}
	
	/**
	 * 利用RSA私钥进行签名
	 * @param data 需要签名的数据
	 * @param domain
	 * @param ver
	 * @return
	 */
	private static SdkResponse signWithRsa(String data, String domain, String ver) {
		SdkResponse response;
		String domainKey = getDomainKey(domain, ver);
		Logger.log(TAG, "SignCtrl", "private key loaded = " + !StringUtils.isEmpty(domainKey));
		if (!StringUtils.isEmpty(domainKey)) { //成功获取到密钥key
			RsaSigner signer = new RsaSigner();
			JSONObject result = new JSONObject();
			try {
				String sign = signer.sign(data, domainKey);
				result.put("result", sign);
				response = SdkResponse.ofSuccess(result, "生成RSA签名成功");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG,"signResult", "生成RSA签名出错", e);
				response = SdkResponse.failure("生成RSA签名出错");
			}
		} else {
			response = SdkResponse.withCode(-10, "域名私钥获取失败");
		}
		return response;
	}
	
	
	/**
	 * 与MD5盐值签名进行比较
	 * @param data 待签名数据
	 * @param signature 签名
	 * @param domain
	 * @param ver
	 * @return
	 */
	private static SdkResponse verifyWithMd5(String data, String signature, String domain, String ver) {
		// Re-signing uses the same key lookup. If no key is found, the -10 failure response is
		// passed straight back without a result field.
		SdkResponse response = signWithMd5(data, domain, ver);
		if (response.isSuccess()) {
			JSONObject jsonData = (JSONObject) response.getData();
			String sign = jsonData.optString("result");
			JSONObject possibleData = new JSONObject();
			try {
				// The comparison is exact and case-sensitive, so a lowercase hex signature yields
				// false. A success response only means the check ran; the outcome is the boolean
				// under "result".
				if (sign.equals(signature)) {
					possibleData.put("result", true);
				} else {
					possibleData.put("result", false);
				}
				response = SdkResponse.ofSuccess(possibleData, "验证签名调用成功");
			} catch (JSONException e) {
				Logger.error(TAG,"verifySignMD5", "验证签名调用失败", e);
				response = SdkResponse.failure("验证签名调用失败");
			}
		}
		return response;
	}
	
	/**
	 * 与RSA公钥验证
	 * @param data
	 * @param signature
	 * @param domain
	 * @param ver
	 * @return
	 */
	private static SdkResponse verifyWithRsa(String data, String signature, String domain, String ver) {
		//RSA验签未实现
		return SdkResponse.failure("RSA签名没有数据");
	}
	
	/**
	 * 如果需要，从服务器端获取密钥，并保存到缓存中
	 * @param domain  域名
	 * @param ver	       版本
	 * @return
	 */
	private static void cacheDomainKey(final String domain, final String ver) {
		// Skips the network when the pair is already cached, so while the map lives a key is
		// fetched only until one is stored.
		if (!hasCachedKey(domain, ver)) {
			String keyString = fetchRsaCert(domain, ver);
			if (keyString != null && keyString.length() > 0) {
				getKeyCache().put(domain + "_" + ver, keyString);
			}
		}
	}
	/**
	 * 从服务器实时获取最新的密钥
	 * @param domain  域名
	 * @param ver	       版本
	 * @return
	 */
	private static String fetchRsaCert(String domain, String ver) {
		GetRSACertData req = new GetRSACertData();
		req.setSid(GlobalVars.currentSid);
		req.setDomain(domain);
		req.setVer(ver);
		// The response is returned directly, so the first signing request for a pair waits on this
		// network call.
		SdkResponse sdkResponse = HttpWorker2.post("pay.charge.config.getRSACert", req, "core_3.3.7");
		if (sdkResponse.isSuccess()) {
			JSONObject json = (JSONObject) sdkResponse.getData();
			try {
				// Stores the session data carried in the response before the key is read.
				LoginController.storeSessionFromResult(sdkResponse);
				String keyString = json.optString("certData", "");
				// The first two characters of certData are dropped. A missing field or a value of
				// two characters or fewer falls through to the empty string, which callers treat
				// as no key.
				if (keyString != null && keyString.length() > 2) {
					return keyString.substring(2, keyString.length());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	
	
	//---------------------------------以下为公用方法--------------------------------//

	/**
	 * 进行验签
	 * 验签返回的 JSONObject data 中的信息：{"result": true/false}
	 * @param tx 要签名的数据
	 * @param sign 对tx进行验签的签名
	 * @param signType 验签方式 MD5/RSA
	 * @param domain
	 * @param ver 版本
	 * @return
	 */
	public static SdkResponse verify(String tx, String sign, String signType, String domain, String ver) {
		SdkResponse response;
		if(signType!=null){
		   // Lowercasing lets "MD5" or "Md5" match the constants. A null type or any other value
		   // gives code -1.
		   signType=signType.toLowerCase();
		   if (SIGN_MD5.equals(signType)) { //用MD5盐值
			   response = verifyWithMd5(tx, sign, domain, ver);
		   } else if (SIGN_RSA.equals(signType)) {
			   response = verifyWithRsa(tx, sign, domain, ver);
		   } else {
			   response = SdkResponse.withCode(-1, "签名方式错误");
		   }
		}else {
			   response = SdkResponse.withCode(-1, "签名方式错误");
		   }
		return response;
	}
	
	/**
	 * 签名
	 * 签名返回的 JSONObject data 中的信息：{"result": 签名}
	 * @param tx 待签名内容
	 * @param domain
	 * @param ver 版本
	 * @param signType 签名方式 MD5/RSA
	 * @return
	 */
	public static SdkResponse sign(String tx, String domain, String ver, String signType) {
		SdkResponse response;
		if(signType!=null){
		    // Same dispatch as verify: the type is case-insensitive, and null or unknown types
		    // give code -1.
		    signType=signType.toLowerCase();
		    if (SIGN_MD5.equals(signType)) { //用MD5盐值
			    response = signWithMd5(tx, domain, ver);
		    } else if (SIGN_RSA.equals(signType)) {
			    response = signWithRsa(tx, domain, ver);
		    } else {
			    response = SdkResponse.withCode(-1, "签名方式错误");
		    }
		}else{
			response = SdkResponse.withCode(-1, "签名方式错误");
		}
		return response;
	}
	
	/**
	 * 获取域名对应的密钥key
	 * @param domain
	 * @param ver 版本
	 * @return
	 */
	public static String getDomainKey(String domain, String ver) {
		String key;
		// Fetches first when needed, then checks the map again. If nothing was stored, the result
		// is the empty string rather than null.
		cacheDomainKey(domain, ver);
		if (hasCachedKey(domain, ver)) { //是否已经缓存
			Logger.log(TAG, "getKey", "从缓存获取域名密钥");
			String cacheKey = domain + "_" + ver;
			key = getKeyCache().get(cacheKey);
		} else {
			key = "";
		}
		return key;
	}
	
	
	private static synchronized HashMap<String, String> getKeyCache() {
		if (keyCache == null) {
			keyCache = new HashMap<String, String>();
		}
		return keyCache;
	}
	
	private static boolean hasCachedKey(String domain, String ver) {
		// The key format is domain + "_" + ver; for example, "pay" and "2" give "pay_2". A null
		// part becomes the text "null".
		String cacheKey = domain + "_" + ver;
		return getKeyCache().containsKey(cacheKey);
	}
}
