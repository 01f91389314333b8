/*
 * Retrofit endpoint that POSTs a Gson JSON body to user_list and returns a ServiceResponse call.
 */
package com.symetix.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterface {

    //Get chat user list
    @POST("user_list")
    Call<ServiceResponse> calledGetAllUser(@Body JsonObject jsonObject);
}
