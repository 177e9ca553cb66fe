/*
 * Retrofit endpoint that POSTs an API_DTO, serialized as the request body, to "/migrationAPI".
 */
package com.syroza.internetofthings.data_migration_api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIService {

    @POST("/migrationAPI")
    public Call<String> postJson(@Body API_DTO dto);
}
