/*
 * Converts a JSON object that holds one story property under a type key into the matching
 * BaseProperty subclass. The keys are checked in a fixed order, and the first one present decides
 * the class. An object with none of the keys yields null. The Gson entry point, deserialize, just
 * delegates to parseProperty, which can also be called directly on a JsonElement.
 */
package com.skt.prod.cloud.network.protocol.story

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.MovieProperty

import java.lang.reflect.Type

class PropertyDeserializer : JsonDeserializer<BaseProperty?> {
    /**
     * A plain Gson with no adapters registered, so parsing the inner object never comes back into
     * this deserializer.
     */
    private val gson = Gson()

    fun parseProperty(json: JsonElement?): BaseProperty? {
        if (json == null) return null

        // asJsonObject throws IllegalStateException when the element is an array, a primitive or
        // JsonNull, so only a JSON object gets past here.
        val propertyObject = json.asJsonObject

        // Check for the property type
        return when {
            // Order decides ties: {"MOVIE":{..},"ALBUM":{..}} gives a MovieProperty, and
            // {"ALBUM":{..}} falls through three checks to AlbumProperty. getAsJsonObject throws
            // ClassCastException if the value under the key is not an object.
            propertyObject.has("MOVIE") -> gson.fromJson(
                propertyObject.getAsJsonObject("MOVIE"),
                MovieProperty::class.java
            )

            propertyObject.has("COLLAGE") -> gson.fromJson(
                propertyObject.getAsJsonObject("COLLAGE"),
                CollageProperty::class.java
            )

            propertyObject.has("ANIMATION") -> gson.fromJson(
                propertyObject.getAsJsonObject("ANIMATION"),
                AnimationProperty::class.java
            )

            propertyObject.has("ALBUM") -> gson.fromJson(
                propertyObject.getAsJsonObject("ALBUM"),
                AlbumProperty::class.java
            )

            else -> {
                // Unsupported property type
                null
            }
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): BaseProperty? {
        // typeOfT and context are ignored, so the result class depends only on which key the JSON
        // carries.
        return parseProperty(json)
    }
}
