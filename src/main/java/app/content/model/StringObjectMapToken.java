package app.content.model;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Gson type token that keeps HashMap<String, Object> as the generic type at runtime.
 */
public final class StringObjectMapToken extends TypeToken<HashMap<String, Object>> {
}
