/*
 * Declares Retrofit POST calls whose path is given on each call, and collects the endpoint paths
 * as constants under the /epass-api context. commonRequestByEncrypt returns an EncrypteData body
 * instead of a BaseResponse.
 */
package com.garvotor.eaccount3.http;

import com.garvotor.epassbase.bean.BaseResponse;
import com.garvotor.epassbase.bean.EncrypteData;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {
    String CONTEXT_NAME = "/epass-api";
    String getAuthType = CONTEXT_NAME + "/api/auth/commonRequest";
    String doAuth = CONTEXT_NAME + "/api/auth/doauth";
    String commonAuth = CONTEXT_NAME + "/api/auth/commonAuth";
    String sendSms = CONTEXT_NAME + "/api/login/sendSMS";


    /**
     * With encoded = true, the slashes in url are not escaped, so a full path such as doAuth fills
     * the placeholder as written.
     */
    @POST("{url}")
    Observable<BaseResponse<Object>> commonRequest(@Path(value = "url", encoded = true) String url, @Body Object request);

    @POST("{url}")
    Observable<EncrypteData> commonRequestByEncrypt(@Path(value = "url", encoded = true) String url, @Body Object encryptData);

}
