package com.calbevel.benchtools.api;

import com.calbevel.benchtools.molarity.ChemicalResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Version 2 backend API calls, invoked through the Retrofit library. Results
 * are delivered asynchronously to the Callback passed as the last argument.
 */
public interface ClientV2 {
    /**
     * createchemical
     */
    @FormUrlEncoded
    @POST("/mbtsetchem")
    public void createchemical(@Field("uid") String uid,
                               @Field("mod") String mod, @Field("del") String del,
                               Callback<ChemicalResponse> response);
}
