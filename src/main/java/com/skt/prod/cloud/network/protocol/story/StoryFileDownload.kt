package com.skt.prod.cloud.network.protocol.story

import androidx.annotation.Keep

import app.auth4.ApiResponse

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url
/**
 * `StoryFileDownload` is an interface for downloading files from a given URL.
 *
 * @see ApiResponse
 */
@Keep
interface StoryFileDownload {

    /**
     * Performs an HTTP GET request to download a file from a specified URL.
     *
     * @param url The URL of the file to be downloaded.
     * @return ApiResponse containing the downloaded file body.
     */
    @GET
    fun download(
        @Url url: String
    ): ApiResponse<ResponseBody>
}
