/*
 * Request body for the migration POST, serialized by Gson under the keys "email" and "method".
 * Both fields hold "NA" until their setters are called, and the setters accept any value, null
 * included.
 */
package com.syroza.internetofthings.data_migration_api;

import com.google.gson.annotations.SerializedName;

public final class API_DTO {
  @SerializedName("email")
  private String email = "NA";

  @SerializedName("method")
  private String method = "NA";

  public final String getEmail() {
    return this.email;
  }

  public final String getMethod() {
    return this.method;
  }

  public final void setEmail(String email) {
    this.email = email;
  }

  public final void setMethod(String method) {
    this.method = method;
  }
}
