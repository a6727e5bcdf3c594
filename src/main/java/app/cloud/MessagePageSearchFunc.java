package app.cloud;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;

import cloud.ellazo.MessageApi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Takes the same arguments as MessagePageQueryFunc but sends them to listBroadcasts. page and
 * pageSize are both ints, so their order must match the API.
 */
class MessagePageSearchFunc implements Func1<Retrofit, Observable<? extends PageMoshi<MessageMoshi>>> {

    final MessagePageSearch query;

    MessagePageSearchFunc(MessagePageSearch query) {
        this.query = query;
    }

    @Override
    public Observable<? extends PageMoshi<MessageMoshi>> call(Retrofit retrofit) {
        return retrofit.create(MessageApi.class).listBroadcasts(this.query.page, this.query.pageSize, this.query.keyword);
    }
}
