package com.skt.prod.cloud.network.protocol.story

import androidx.annotation.Keep

import app.auth4.ApiResponse

import f0.f0_2

import i0.r.e_2
import i0.r.u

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
    @e_2
    fun download(
        @u url: String
    ): ApiResponse<f0_2>
}
