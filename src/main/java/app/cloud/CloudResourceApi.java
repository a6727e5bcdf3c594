package app.cloud;

import async.Single;

import com.dorrinia.android.cloudservice.moshi.model.ModelConfigMoshi;
import com.dorrinia.android.cloudservice.moshi.resource.IconHashMoshi;

import retrofit2.Response;

public interface CloudResourceApi {

    /**
     * Icon data and its hash are both looked up by id plus hash.
     */
    Single<byte[]> getIconData(int id, String hash);

    Single<Response<Void>> checkConnection();

    Single<IconHashMoshi> getIconHash(int id, String hash);

    Single<ModelConfigMoshi> getModelConfig();

}
