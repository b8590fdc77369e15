/*
 * Shows one news item, passed in as a serialized argument, with its title block, category, time,
 * source, tags, related links and an HTML body in a WebView. onViewCreated fills the parts the
 * item already carries and wires the floating menu. Then loadBody chooses between fetching the
 * body from the server and using a body or saved-for-later copy held by the item. A fetched body
 * is saved locally before it is shown. The loading bar hides only when the WebView finishes a page
 * or the fetch fails. The floating menu starts hidden and is toggled by title taps and by scroll
 * direction.
 */
package com.garmeria.entekhab.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.API.ApiDefaults;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.listeners.FabMenuClickListener;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.BodyModel;
import com.garmeria.entekhab.model.LaterModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.util.NewsViews;
import com.garmeria.entekhab.util.TimeFormatter;
import com.garmeria.view.Placeholder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsDetailFragment extends Fragment {
    private TextView categoryText, hitsText, timeText, titleText,
            rutitrText, subtitleText, sourceLinkText;
    private LinearLayout titleLayout, sourceLayout, tagsLayout, relatedLayout;
    private FloatingActionButton commentFab;
    private FloatingActionButton shareFab;
    private FloatingActionButton laterFab;
    private FloatingActionMenu menu;
    private WebView bodyWebView;
    private Placeholder placeholder;
    private NestedScrollView scrollView;
    private ContentLoadingProgressBar loadingBar;
    /**
     * Set in onCreate from the arguments. Every view step afterwards reads it, so the arguments
     * must carry a non-null item.
     */
    private NewsModel news;

    public NewsDetailFragment() {

    }

    public FloatingActionMenu getMenu() {
        return menu;
    }

    public FloatingActionButton getLaterFab() {
        return laterFab;
    }

    public NewsModel getNews() {
        return news;
    }

    /**
     * The item travels as a Serializable under the key "NewsItem". It is therefore restored along
     * with the arguments when the system recreates the fragment.
     */
    public static NewsDetailFragment newInstance(NewsModel news) {
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable("NewsItem", news);
        newsDetailFragment.setArguments(bundle);
        return newsDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the item stored by newInstance. A fragment created without those arguments has
        // none to read.
        news = (NewsModel) getArguments().getSerializable("NewsItem");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_detail_news, container, false);

        categoryText = view.findViewById(R.id.detail_category);
        hitsText = view.findViewById(R.id.detail_hits);
        timeText = view.findViewById(R.id.detail_time);
        titleText = view.findViewById(R.id.detail_titr);
        rutitrText = view.findViewById(R.id.detail_rutitr);
        subtitleText = view.findViewById(R.id.detail_subtitle);
        sourceLinkText = view.findViewById(R.id.detail_source_link);
        bodyWebView = view.findViewById(R.id.body);
        sourceLayout = view.findViewById(R.id.detail_source);
        tagsLayout = view.findViewById(R.id.detail_tags);
        relatedLayout = view.findViewById(R.id.detail_related);
        titleLayout = view.findViewById(R.id.detail_title);
        placeholder = view.findViewById(R.id.news_detail_placeholder);
        loadingBar = view.findViewById(R.id.loading);
        scrollView = view.findViewById(R.id.news_detail_scroll);
        menu = view.findViewById(R.id.menu);
        shareFab = view.findViewById(R.id.fab_menu_share);
        laterFab = view.findViewById(R.id.fab_menu_later);
        commentFab = view.findViewById(R.id.fab_menu_comment);
        // The menu button starts hidden. It appears after a fetch response, on an upward scroll,
        // or on a tap on the title.
        menu.hideMenuButton(true);


        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The category view is hidden when the text equals one fixed string. Any other value is
        // shown as is.
        if (!news.getCatString().equals("نامشخص")) {
            categoryText.setText(news.getCatString());
        } else {
            categoryText.setVisibility(View.GONE);
        }


        // The hit count view is always hidden. The time is getPdate formatted by
        // TimeFormatter.timeAgo.
        hitsText.setVisibility(View.GONE);
        timeText.setText(TimeFormatter.timeAgo(news.getPdate()));

        // Picks the later button's icon and label based on whether a stored LaterModel exists for
        // this record id and the current language.
        updateLaterButton();

        // The three buttons share one listener class, told apart by the action constant, and each
        // gets this fragment.
        commentFab.setOnClickListener(new FabMenuClickListener(this, FabMenuClickListener.COMMENT));
        shareFab.setOnClickListener(new FabMenuClickListener(this, FabMenuClickListener.SHARE));
        laterFab.setOnClickListener(new FabMenuClickListener(this, FabMenuClickListener.LATER));

        // Retry always goes back to the network, whatever ApiDefaults.connectionState holds.
        placeholder.setOnRetryClickListener(new Placeholder.RetryListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading bar again, since onFailure hid it. fetchBody hides the
                // placeholder itself.
                loadingBar.show();
                fetchBody();
            }
        });


        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the title block flips the menu button between shown and hidden.
                if (!menu.isMenuButtonHidden()) {
                    menu.hideMenuButton(true);
                } else {
                    menu.showMenuButton(true);
                }
            }
        });


        // Shown before loadBody. It is hidden by onPageFinished or by a failed fetch, so the
        // stored-copy path also ends with it hidden once the HTML loads.
        loadingBar.show();


        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // When scrollY grows (scrolling down) the button hides, and when it shrinks it
                // shows. Equal values leave the button as is.
                if (scrollY > oldScrollY) {
                    menu.hideMenuButton(true);
                } else if (scrollY < oldScrollY) {
                    menu.showMenuButton(true);
                }
            }
        });

        loadBody();
    }


    private void updateLaterButton() {
        if (BaseModel.isExist(LaterModel.class, news.getRid(), Language.code)) {
            laterFab.setImageResource(R.drawable.ic_cross);
            laterFab.setLabelText("حذف از لیست سرفرصت");

        } else {
            laterFab.setImageResource(R.drawable.ic_action_later);
            laterFab.setLabelText("اضافه به لیست سرفرصت");

        }
    }

    public void showTitles() {
        titleText.setText(news.getTitle());
        // The upper title and subtitle stay hidden unless non-empty. Both getters are expected to
        // return non-null strings.
        if (!news.getRutitr().equals("")) {
            rutitrText.setText(news.getRutitr());
            rutitrText.setVisibility(View.VISIBLE);
        }
        if (!news.getSubtitle().equals("")) {
            subtitleText.setText(news.getSubtitle());
            subtitleText.setVisibility(View.VISIBLE);
        }
        titleLayout.setVisibility(View.VISIBLE);

    }


    public void showTags() {
        // Tags are added only when the tag string is neither null nor empty. The views come from
        // getTagsAsArray.
        if (news.getTags() != null && !news.getTags().equals("")) {
            NewsViews.addTags(tagsLayout, news.getTagsAsArray());
            tagsLayout.setVisibility(View.VISIBLE);
        }
    }


    public void showSource() {
        // A source of 0 means no source row is shown.
        if (news.getSource() != 0) {
            NewsViews.bindSource(sourceLinkText, news);
            sourceLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Used when connectionState is not 1. A stored body takes priority over a later copy. Only the
     * later path also fills the titles, source and tags, and with neither copy the placeholder
     * text becomes the body.
     */
    public void showBodyOrLater() {
        BodyModel bodyModel = news.getBodyModel();
        LaterModel laterModel = news.getLaterModel();

        if (bodyModel != null) {
            setCommentsVisible(bodyModel.getComments_view_status());
            loadBodyHtml(bodyModel.getBody());
        } else if (laterModel != null) {
            setCommentsVisible(laterModel.getComments_view_status());
            loadBodyHtml(laterModel.getBody());
            showTitles();
            showSource();
            showTags();
        } else {
            loadBodyHtml(getContext().getString(R.string.newsdetail_placeholder));
        }
    }


    private void loadBody() {
        // When connectionState is 1 the body is always fetched from the server. Any other value uses
        // only the stored copies.
        if (ApiDefaults.connectionState == 1) {
            fetchBody();

        } else {
            showBodyOrLater();
        }
    }


    /**
     * Public and called again from the retry listener. Each call sends a new request and, on
     * success, saves the body again.
     */
    public void fetchBody() {
        placeholder.setVisibility(View.GONE);
        bodyWebView.setVisibility(View.VISIBLE);
        ApiClient.createApiInterface().getNewsBody(Language.code, news.getRid()).enqueue(new Callback<BodyModel>() {
            @Override
            public void onResponse(Call<BodyModel> call, Response<BodyModel> response) {

                String body;
                if (response.isSuccessful()) {
                    BodyModel bodyModel = response.body();
                    // The language is set before saving, so the stored copy belongs to the current
                    // language.
                    bodyModel.setLang(Language.code);
                    bodyModel.save();
                    // Expects a non-null related list, and adds links only when it has entries.
                    if (!bodyModel.getRelated_content().isEmpty()) {
                        NewsViews.addRelatedLinks(relatedLayout, bodyModel.getRelated_content());
                    }

                    body = bodyModel.getBody();
                    setCommentsVisible(bodyModel.getComments_view_status());
                } else {
                    // A non-2xx response still renders the titles, source and tags with the
                    // placeholder body. Only onFailure switches to the retry placeholder. The view's
                    // context stays when the user has already left this screen.
                    body = bodyWebView.getContext().getString(R.string.newsdetail_placeholder);
                }

                // Both branches reach this point, so the menu button and the title block appear
                // whether or not a body came back.
                loadBodyHtml(body);
                menu.showMenuButton(true);
                showTitles();
                showSource();
                showTags();

            }

            @Override
            public void onFailure(Call<BodyModel> call, Throwable t) {
                // Unlike a non-2xx response, a transport failure hides the WebView and shows the
                // placeholder with its retry action.
                loadingBar.hide();
                bodyWebView.setVisibility(View.GONE);
                placeholder.setVisibility(View.VISIBLE);
                t.printStackTrace();
            }
        });

    }


    /**
     * Only ever hides the comment button. A true status leaves its visibility unchanged, so once
     * hidden it stays hidden for this view.
     */
    private void setCommentsVisible(boolean commentsViewStatus) {
        if (!commentsViewStatus) {
            commentFab.setVisibility(View.GONE);
        }
    }


    private void loadHtml(StringBuilder text) {
        // With the asset folder as base URL, the relative highchart.js reference from loadBodyHtml
        // loads from the app's assets.
        bodyWebView.loadDataWithBaseURL("file:///android_asset/", text.toString(), "text/html", "UTF-8", null);

        // A new client is set on every load, and it hides the loading bar whenever any page
        // finishes.
        bodyWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingBar.hide();
                bodyWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link tap ends here and returns true, so the WebView never navigates by
                // itself. A known non-image type opens an external chooser, while image links and
                // unknown types do nothing. For example, clip.flv gives "flv", which maps to
                // video/x-flv and goes to the chooser.
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                String mimeType = mimeTypeFor(extension);
                if (mimeType != null && !mimeType.contains("image/")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // For example: mime = "video/mp4"
                    intent.setDataAndType(Uri.parse(url), mimeType);
                    startActivity(Intent.createChooser(intent, "انتخاب پخش کننده مورد نظر :"));
                }

                return true;
            }

        });
    }


    private String mimeTypeFor(String extension) {
        // Two video extensions are mapped by hand, and an empty extension counts as HTML. Any
        // other extension goes to the platform table, which returns null when it does not know it.
        switch (extension) {
            case ("flv"):
                return "video/x-flv";
            case ("divx"):
                return "video/x-msvideo";
            case (""):
                return "text/html";
            default:
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
    }


    /**
     * Wraps the body in a full HTML page whose head loads highchart.js. The body string is
     * inserted as is, without escaping.
     */
    public void loadBodyHtml(String body) {
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("<HTML><HEAD>")
                .append("<script src=\"highchart.js\" type=\"text/javascript\"></script>")
                .append("</HEAD><body>")
                .append(body)
                .append("</body></HTML>");
        loadHtml(bodyBuilder);

    }
}
