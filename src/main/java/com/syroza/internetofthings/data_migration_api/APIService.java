package com.syroza.internetofthings.data_migration_api;

import wd.ApiCall;

import yd.JsonBody;
import yd.PostRoute;

public interface APIService {

    /**
     * Posts the DTO as a JSON body and reads the reply as a plain string.
     */
    @PostRoute("/migrationAPI")
    public ApiCall<String> postJson(@JsonBody API_DTO dto);
}
