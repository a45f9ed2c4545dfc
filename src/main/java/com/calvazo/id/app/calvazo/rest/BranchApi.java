/*
 * Retrofit interface that form-encodes every map entry as a POST field to the branch index
 * endpoint, returning an ApiResponse call.
 */
package com.calvazo.id.app.calvazo.rest;

import com.calvazo.id.app.calvazo.api.ApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BranchApi {
    @FormUrlEncoded
    @POST("branch/index_nontondb.php")
    Call<ApiResponse> fetchIndex(@FieldMap Map<String, String> branchModel);
}
