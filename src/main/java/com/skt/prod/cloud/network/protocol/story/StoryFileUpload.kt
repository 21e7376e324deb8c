package com.skt.prod.cloud.network.protocol.story

import androidx.annotation.Keep

import app.auth4.ApiResponse

import f0.d0_2
import f0.f0_2

import i0.r.a
import i0.r.m
import i0.r.u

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
    @m
    fun upload(
        @u url: String,
        @a body: d0_2
    ): ApiResponse<f0_2>
}
