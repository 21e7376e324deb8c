/*
 * Gson type token for a HashMap from String keys to Object values.
 */
package app.content.model;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class ObjectMapTypeToken extends TypeToken<HashMap<String, Object>> {

}
