/*
 * Retrofit-style, RxJava endpoints for the cloud resource server: icon data and hashes by id and
 * hash, model configuration, and a connectivity check returning only the raw response.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.model.ModelConfigMoshi;
import com.dorrinia.android.cloudservice.moshi.resource.IconHashMoshi;

import retrofit2.Response;

import rx.Observable;

public interface CloudResourceApi {

    Observable<byte[]> getIconData(int id, String hash);

    Observable<Response<Void>> checkConnection();

    Observable<IconHashMoshi> getIconHash(int id, String hash);

    Observable<ModelConfigMoshi> getModelConfig();

}
