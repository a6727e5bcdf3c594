package app.cloud;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;

/**
 * Arguments for a paged message search. The fields match MessagePageQuery's. Which of the two
 * classes is built decides whether searchMessages or getMessages runs.
 */
class MessagePageSearch implements CloudClient.ApiCall<PageMoshi<MessageMoshi>> {

    final CloudClient client;
    final int page;
    final int pageSize;
    final String keyword;

    MessagePageSearch(CloudClient client, int page, int pageSize, String keyword) {
        this.client = client;
        this.page = page;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    @Override
    public c.e<PageMoshi<MessageMoshi>> call() {
        return client.getApiRetrofit().d(new MessagePageSearchFunc(this));
    }
}
