/*
 * Shows the app's news in a list. start opens the screen, and onCreate sets up an empty ListView
 * and asks the server for news with the app's key hash, id and device language. When the answer
 * arrives, it fills the list through newsItemsAdapter; a failed call is only logged, so the list
 * stays empty.
 */
package us.ixbebex.selmenex.shared.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import org.aclu.mobile.justice.ne.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import timber.log.Timber;

import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.rule.api.model.rest.GetNewsResponse;
import us.ixbebex.selmenex.shared.model.newsItemsAdapter;
import us.ixbebex.selmenex.shared.util.AppUtils;

/**
 * The news list: the app's news from the server, shown through newsItemsAdapter. Push taps open it.
 */
public class NewsItemsActivity extends Activity {

    private ListView newsList;

    public static void start(Context context) {
        Intent intent = new Intent(context, NewsItemsActivity.class);
        // A context that is not an activity has no task of its own, so the activity needs
        // FLAG_ACTIVITY_NEW_TASK to start from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.news_title);
        // The list is the whole content view and starts with no adapter, so it shows nothing until
        // the news arrives.
        newsList = new ListView(this);
        setContentView(newsList);

        BystanderApiV2 api = new RetrofitHelper().getRestAdapter().create(BystanderApiV2.class);
        api.getNews(AppUtils.getApiKeyHash(), AppUtils.getAppId(this), AppUtils.getLanguageAbbreviation(),
                new Callback<GetNewsResponse>() {
                    @Override
                    public void success(GetNewsResponse getNewsResponse, Response response) {
                        // Only a status of 1 with items fills the list. The answer comes back
                        // later, and the isFinishing check keeps it from filling a screen that is
                        // closing.
                        if (getNewsResponse.getStatus() == 1 && getNewsResponse.getNewsItems() != null && !isFinishing()) {
                            newsList.setAdapter(new newsItemsAdapter(NewsItemsActivity.this, getNewsResponse.getNewsItems()));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Timber.e(error, "news not loaded");
                    }
                });
    }
}
