/*
 * Gson model of an API reply: nested api_version Major, which defaults to 1, plus error_id,
 * auth_key and timestamp, which default to empty strings.
 */
package com.veltavo.gson

import com.google.gson.annotations.SerializedName

class ApiModel {

    @SerializedName("api_version")
    internal var apiVersion: ApiVersion = ApiVersion()

    class ApiVersion {

        @SerializedName("Major")
        var major: Int = 1
    }

    @SerializedName("error_id")
    var error_id: String = ""

    @SerializedName("auth_key")
    var auth_key: String = ""

    @SerializedName("timestamp")
    var timestamp: String = ""
}
