/*
 * Maps a Retrofit instance to MessageApi.listMessages, passing the page, pageSize and keyword of
 * its MessagePageQuery, for use in that query's flatMap.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;

import cloud.ellazo.MessageApi;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

class MessagePageQueryFunc implements Func1<Retrofit, Observable<? extends PageMoshi<MessageMoshi>>> {

    final MessagePageQuery query;

    MessagePageQueryFunc(MessagePageQuery query) {
        this.query = query;
    }

    @Override
    public Observable<? extends PageMoshi<MessageMoshi>> call(Retrofit retrofit) {
        // A new MessageApi proxy is created on every call, one for each Retrofit emitted.
        return retrofit.create(MessageApi.class).listMessages(this.query.page, this.query.pageSize, this.query.keyword);
    }
}
