package com.skt.prod.cloud.network.protocol.story

import androidx.annotation.Keep

import app.auth4.ApiResponse

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
/**
 * `StoryFileUpload` is an interface for uploading files to a specified URL.
 *
 * @see ApiResponse
 */
@Keep
interface StoryFileUpload {

    /**
     * Performs an HTTP POST request to upload a file to a specified URL.
     *
     * @param url The URI to upload the file to.
     * @param body The request body to be uploaded.
     * @return ApiResponse containing the result of the upload operation.
     */
    @POST
    fun upload(
        @Url url: String,
        @Body body: RequestBody
    ): ApiResponse<ResponseBody>
}
