/*
 * Search screen. Saripaar validates the query box, and a successful validation calls loadPage,
 * which sends the query to the search API through Retrofit; the placeholder's retry calls loadPage
 * directly. A 2xx response goes to showResults, which either builds a new result adapter or shows
 * a message. Failures and non-2xx responses show a placeholder with a retry button. The result
 * adapter is kept in a static field, so a new instance of the fragment shows the last results
 * until onDetach clears it.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.adapters.SearchResultAdapter;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.view.Placeholder;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.net.ConnectException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SearchFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    private RecyclerView resultList;
    /**
     * Validator(this) reads this annotation and rejects an empty box; the result reaches
     * onValidationSucceeded or onValidationFailed.
     */
    @NotEmpty
    private AppCompatEditText queryInput;
    private Validator validator;
    private ImageButton searchButton;
    private int page = 1;
    private ContentLoadingProgressBar progressBar;
    private Placeholder placeholder;

    /**
     * Static, so it outlives the fragment instance and every SearchFragment shares it.
     * onViewCreated reattaches it and onDetach sets it to null.
     */
    private static SearchResultAdapter adapter;

    /**
     * Pass an empty string for no initial search. onCreateView only fills the box when the text is
     * non-empty, and onViewCreated then starts the search.
     */
    public static SearchFragment newInstance(String searchText) {
        Bundle args = new Bundle();
        args.putString("SEARCH_ARG", searchText);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        queryInput = rootView.findViewById(R.id.search_query);
        searchButton = rootView.findViewById(R.id.search_submit);
        resultList = rootView.findViewById(R.id.search_result);
        progressBar = rootView.findViewById(R.id.search_progress);
        placeholder = rootView.findViewById(R.id.search_placeholder);

        String query = getArguments().getString("SEARCH_ARG");
        assert query != null;
        if (!query.equals(""))
            queryInput.setText(query);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        searchButton.setOnClickListener(this);
        placeholder.setOnRetryClickListener(new Placeholder.RetryListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                loadPage(0);
            }
        });

        validator = new Validator(this);
        validator.setValidationListener(this);

        // Restores results left in the static adapter by an earlier instance, with no new request.
        if (adapter != null) {
            placeholder.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            resultList.setAdapter(adapter);
            resultList.setLayoutManager(new LinearLayoutManager(getContext()));
            resultList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        // A non-empty query from newInstance triggers validation, which starts the search through
        // onValidationSucceeded.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String query = arguments.getString("SEARCH_ARG");
            if (query != null && !query.equals(""))
                validator.validate();
        }
    }

    @Override
    public void onClick(View v) {
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        // Each new search starts from page 1 and scrolls to the top.
        page = 1;
        loadPage(0);
    }

    private void showResults(List<NewsModel> results, int position) {
        // A null or empty body shows a fixed message without the retry button.
        if (results == null || results.size() == 0) {
            showPlaceholderMessage("مورد یافت نشد", false);
        } else {

            // Each result set gets a new adapter, which also replaces the static one kept for
            // later instances.
            adapter = new SearchResultAdapter(results);
            resultList.setAdapter(adapter);
            resultList.setLayoutManager(new LinearLayoutManager(getContext()));
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(MainActivity.instance, DividerItemDecoration.VERTICAL);
            // One divider for the list, however many searches run.
            if (resultList.getItemDecorationCount() == 0) resultList.addItemDecoration(itemDecoration);
            // Every caller in this class passes 0, so results always open at the top.
            resultList.scrollToPosition(position);
            showResultList();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Every failed rule gets the same resource message: an edit text shows it inline, any
        // other view gets a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = getContext().getResources().getString(R.string.form_edittext_validation);

            // Display error messages
            if (view instanceof AppCompatEditText) {
                ((AppCompatEditText) view).setError(message);
            } else {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static adapter here ends the carry-over of results to the next instance.
        adapter = null;
    }

    private void loadPage(final int position) {
        // Shows progress and hides the placeholder before the request; the callbacks decide which
        // view replaces them.
        progressBar.show();
        placeholder.setVisibility(View.GONE);

        // The query is read from the box when the call is made, and the request runs
        // asynchronously with the callbacks below.
        ApiClient.createApiInterface().sendSearch(Language.code, "json", queryInput.getText().toString()).enqueue(new Callback<List<NewsModel>>() {

            @Override
            public void onResponse(Call<List<NewsModel>> call, Response<List<NewsModel>> response) {
                // Retrofit gives a null body for non-2xx responses. Those end in the error message
                // with retry, as a failure does.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A 2xx response can still have a null body, and showResults treats that as no
                // results.
                showResults(response.body(), position);
            }

            @Override
            public void onFailure(Call<List<NewsModel>> call, Throwable t) {
                t.printStackTrace();

                // ConnectException gets the network message and every other error, including the
                // HttpException built above, gets the general one; both show retry.
                if (t instanceof ConnectException) {
                    showPlaceholderResource(R.string.error_network, true);
                } else {
                    showPlaceholderResource(R.string.error_general, true);
                }
            }
        });
    }

    /*
     * *************************************
     *  Placeholder section
     *  *************************************
     */
    public void showResultList() {
        // isAdded skips view changes for callbacks that arrive after the fragment has left its
        // activity.
        if (isAdded()) {
            placeholder.setVisibility(View.GONE);
            progressBar.hide();
            resultList.setVisibility(View.VISIBLE);
        }
    }

    public void showPlaceholderMessage(String msg, boolean showButton) {
        // Retry visibility is set on every call because one placeholder serves both the no-results
        // and the error messages.
        if (showButton)
            placeholder.setRetryVisible(true);
        else
            placeholder.setRetryVisible(false);
        showPlaceholder(msg);
    }

    public void showPlaceholderResource(int resId, boolean showButton) {
        // getResources needs an attached fragment, so a detached one shows no message at all.
        if (isAdded()) {
            String msg = getResources().getString(resId);
            showPlaceholderMessage(msg, showButton);
        }
    }

    /**
     * Hides progress and the list, then shows msg; callers set the retry button first.
     */
    public void showPlaceholder(String msg) {
        progressBar.hide();
        resultList.setVisibility(View.GONE);
        placeholder.setMessageText(msg);
        placeholder.setVisibility(View.VISIBLE);
    }
}
