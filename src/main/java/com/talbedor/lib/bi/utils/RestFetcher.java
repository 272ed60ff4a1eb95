/*
 * Posts statistics to fixed REST endpoints. Each send method builds its URL with buildFinalUrl
 * from an endpoint and the token and package-name parameters from buildBaseParams. It then
 * serializes its payload with Gson into a LinkedMultiValueMap field and posts it with the
 * inherited doHttpPost. buildBaseParams throws unless Defines.packageName has been set first.
 */
package com.talbedor.lib.bi.utils;

import com.talbedor.lib.bi.CampaignInfos;
import com.talbedor.lib.bi.EventInfos;
import com.talbedor.lib.bi.UserInfos;
import com.talbedor.lib.token.SyvavoToken;
import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;
import com.talbedor.lib.token.utils.Defines;
import com.talbedor.lib.token.utils.RestUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.springframework.util.LinkedMultiValueMap;

public class RestFetcher extends RestUtils {

	/**
	 * Returns the raw response body as a string without parsing it, unlike the other two senders.
	 */
	public static String sendUserInfos(UserInfos pUserInfos)
			throws SyvavoLibException, UnsupportedEncodingException,
			NoSuchAlgorithmException {
		String url = RestFetcher.buildFinalUrl(
                "https://stats.example/Services/Rest/server/service/Stats/method/commitUser", buildBaseParams(), null);

		Gson gson = new Gson();
		LinkedMultiValueMap<String, String> v = new LinkedMultiValueMap<String, String>();
		v.add("userInfos", gson.toJson(pUserInfos));

		Funcs.d("Post on : " + url);
		return doHttpPost(url, v);
	}

    /**
     * The whole array becomes one JSON array field next to userKey. Boolean.parseBoolean yields
     * true only for "true" in any letter case; any other response, including null, gives false.
     */
    public static Boolean sendEventInfos(EventInfos[] pEvent, String pUserKey) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {
        String url = RestUtils.buildFinalUrl("https://stats.example/Services/Rest/server/service/Stats/method/addEvent", buildBaseParams(), null);
        
        Gson gson = new Gson();
        LinkedMultiValueMap<String, String> v = new LinkedMultiValueMap<String, String>();
        v.add("eventInfos", gson.toJson(pEvent));
        v.add("userKey", pUserKey);
        
        Funcs.d("Post on : " + url);
        return Boolean.parseBoolean(doHttpPost(url, v));
    }

    public static Boolean sendCampaignsInfos(CampaignInfos[] pCampaigns, String pUserKey) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {
        String url = RestUtils.buildFinalUrl("https://stats.example/Services/Rest/server/service/Stats/method/addCampaignEvent", buildBaseParams(), null);
        
        Gson gson = new Gson();
        LinkedMultiValueMap<String, String> v = new LinkedMultiValueMap<String, String>();
        v.add("campaignInfos", gson.toJson(pCampaigns));
        v.add("userKey", pUserKey);

        Funcs.d("Post on : " + url);
        return Boolean.parseBoolean(doHttpPost(url, v));
    }

    /**
     * Checks the package name before requesting a token, so a missing name fails without calling
     * SyvavoToken.getToken. The returned raw HashMap holds exactly two entries, "token" and
     * "packageName".
     */
    public static HashMap buildBaseParams() throws SyvavoLibException, UnsupportedEncodingException,
    NoSuchAlgorithmException {

        if (Defines.packageName == null)
            throw new SyvavoLibException("APP_PACKAGE is Null, did you call SyvavoBi.initLib(); ?");
        
        String token = SyvavoToken.getToken();
        HashMap params = new HashMap();
        params.put("token", token);
        params.put("packageName", Defines.packageName);
        return params;
    }
}
