package app.cloud;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;

import rx.Observable;

/**
 * Arguments for a paged message listing. The fields match MessagePageSearch's. Only the MessageApi
 * method differs: getMessages here, not searchMessages.
 */
class MessagePageQuery implements CloudClient.ApiCall<PageMoshi<MessageMoshi>> {

    final CloudClient client;
    final int page;
    final int pageSize;
    final String keyword;

    MessagePageQuery(CloudClient client, int page, int pageSize, String keyword) {
        this.client = client;
        this.page = page;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    @Override
    public Observable<PageMoshi<MessageMoshi>> call() {
        return client.getApiRetrofit().flatMap(new MessagePageQueryFunc(this));
    }
}
