/*
 * Looks up pet names for a list of model strings through the gallery service. buildParams wraps
 * each model in its own MODEL object inside MODEL_LIST. finish keeps only the reply entries with
 * RET_CODE 0 and stores each one as a (model, pet name) pair in response order. Models without a
 * successful entry are simply absent from petNames.
 */
package api.gallery;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;

import e.a.a.a.config.AppConfig;

public class GetPetNameList extends ContentResponseTask {

    public final List<String> models;

    /**
     * Null until a reply with code 0 contains MODEL_LIST. It may be empty when no entry succeeded.
     */
    public ArrayList<Pair<String,String>> petNames;

    public GetPetNameList(List<String> models) {
        super(AppConfig.getGalleryApiUrl(), "Fennedex", "gallery", "GetPetNameList");

        this.models = models;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            JSONArray modelList = new JSONArray();
            JSONObject tmp;

            for (String model:models) {
                tmp = new JSONObject();
                tmp.put("MODEL", model);
                modelList.put(tmp);
            }
            body.put("MODEL_LIST", modelList);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GalleryGetPetNameListApi", "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                JSONArray arr = json.getJSONArray("MODEL_LIST");

                petNames = new ArrayList<>();

                JSONObject item;

                String model;
                String petName;

                for (int idx=0, total = arr.length(); idx < total; ++idx) {
                    item = arr.getJSONObject(idx);

                    // Failed entries are dropped without trace. A successful entry with no MODEL
                    // or PET_NAME throws and ends parsing with code 101, keeping the pairs already
                    // added.
                    if(item.getInt("RET_CODE") == 0) {
                        model = item.getString("MODEL");
                        petName = item.getString("PET_NAME");

                        petNames.add(new Pair<>(model, petName));
                    }
                }

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("GalleryGetPetNameListApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }

        return result;
    }
}
