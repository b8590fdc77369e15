package com.garmeria.entekhab.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.fragments.SearchFragment;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.model.RelatedModel;
import com.garmeria.entekhab.model.SourcesModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class provides some static methods to generate views in {@link android.widget.LinearLayout}
 * instances.
 */
public class NewsViews {
    /**
     * Creates {@link android.widget.TextView} instances and sets their parameters. Then adds them to
     * the provided {@link android.widget.LinearLayout} container
     *
     * @param container The container that you want to add these views to.
     * @param relatedLinks List of related links.
     */
    public static void addRelatedLinks(final LinearLayout container, List<RelatedModel> relatedLinks) {
        // An empty list adds nothing and leaves the container's visibility as it was. It becomes
        // visible once the first link is added.
        for(final RelatedModel related: relatedLinks) {
            TextView tv = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.footer_text_item, container, false);
            tv.setText(related.getTitle());
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(container.getContext(), R.drawable.ic_action_document), null);
            tv.setCompoundDrawablePadding(20);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row opens its own related record id through an asynchronous load.
                    loadNews(related.getRecord_id());
                }
            });
            container.addView(tv);
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates {@link android.widget.TextView} instances and sets their parameters. Then adds them to
     * the provided {@link android.widget.LinearLayout} container
     *
     * @param container The container that you want to add these views to.
     * @param tags List of tags
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void addTags(LinearLayout container, String[] tags) {
        // Wrapping uses the full display width, not the container's width. maxRowWidth keeps a
        // 10 px margin.
        int width = ((WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();  // screen
        int maxRowWidth = width - 10;
        int rowWidth = 0;

        // An empty tags array adds no rows at all.
        if (tags.length > 0) {
            ViewGroup.LayoutParams lp;
            LinearLayout row;
            // first row
            row = new LinearLayout(container.getContext());
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (String tag : tags) {
                TextView label = new TextView(container.getContext());
                label.setText(tag);
                label.setPadding(30, 0, 0, 0);
                // The click handler below matches this "tags" tag. Changing one without the other
                // makes clicks do nothing.
                label.setTag("tags");
                label.setPadding(30, 0, 30, 0);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch ((String) view.getTag()) {
                            case "tags":
                                MainActivity.showFragmentByTitle(SearchFragment.newInstance(((TextView) view).getText().toString()), "خبر", true);
                                break;
                        }
                    }
                });

                // measure(0, 0) asks for the natural size with no constraints, so getMeasuredWidth
                // is valid before layout.
                label.measure(0, 0);       //must call measure!
                rowWidth += label.getMeasuredWidth();

                // Width accumulates per row. Once adding a label reaches maxRowWidth, the current
                // row is closed and the label starts a new one. With maxRowWidth 710 and labels
                // 300, 300 and 200, the third brings the total to 800, so row one keeps two labels
                // and row two starts at 200.
                if (rowWidth >= maxRowWidth) {
                    container.addView(row);
                    // new row
                    row = new LinearLayout(container.getContext());
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(lp);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.addView(label);
                    rowWidth = label.getMeasuredWidth();
                } else {
                    row.addView(label);
                }
            }
            container.addView(row);
        }
    }

    /**
     * Loads article details to {@link NewsDetailFragment}
     *
     * @param rid The unique id of the article requested,
     */
    private static void loadNews(int rid) {
        // Runs asynchronously. The detail opens only on a successful response; failures are only
        // printed.
        ApiClient.createApiInterface().getNews(Language.code, "json", rid).enqueue(new Callback<NewsModel>() {
            @Override
            public void onResponse(Call<NewsModel> call, Response<NewsModel> response) {
                if (response.isSuccessful()) {
                    MainActivity.showFragmentByTitle(NewsDetailFragment.newInstance(response.body()), "خبر", true);
                }
            }

            @Override
            public void onFailure(Call<NewsModel> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * This method shows on which source the news has been published.
     *
     * @param sourceTextView The text view that should show the source
     * @param news The news to get source from
     */
    public static void bindSource(final TextView sourceTextView, final NewsModel news) {
        // The source is looked up once at bind time and must exist for the news's source value.
        // The click later opens that source's URL.
        final SourcesModel source = SourcesModel.getSource(news.getSource());
        sourceTextView.setText(source.getTitle());
        sourceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(source.getUrl()));
                sourceTextView.getContext().startActivity(browserIntent);
            }
        });
    }
}
