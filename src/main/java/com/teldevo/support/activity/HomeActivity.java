/*
 * Help center home screen: a search box above a list of FAQ categories, with loading and retry
 * panels. onCreate sets up the views and four search listeners, each built with this activity.
 * Every onResume and every refresh tap starts a HomeLoadTask with the shared AppCache, and the
 * static showLoading, showFaqContent and showRefresh let code outside the class switch between the
 * three panels. The static getters expose the search box, clear button, adapter, list and
 * no-result panel in the same way.
 */
package com.teldevo.support.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.teldevo.support.R;
import com.teldevo.support.adapter.CategoryAdapter;
import com.galnotra.sdk.AppCache;
import com.galnotra.sdk.HomeEditorActionListener;
import com.galnotra.sdk.HomeFocusListener;
import com.galnotra.sdk.HomeLoadTask;
import com.galnotra.sdk.HomeSearchWatcher;
import com.galnotra.sdk.HomeTouchListener;
import com.galnotra.sdk.KeyboardUtils;
import com.galnotra.sdk.MetricsLogger;
import com.galnotra.sdk.SearchKeyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private RecyclerView faqList;
    private CategoryAdapter faqAdapter;
    private View clearButton;
    private EditText searchInput;
    private View noResultContainer;

    private View faqContainer;
    private View loadingContainer;
    private View refreshContainer;

    private void initViews() {
        faqContainer = findViewById(R.id.dk__home_faq_container);
        loadingContainer = findViewById(R.id.dk__home_loading_container);
        refreshContainer = findViewById(R.id.dk__home_refresh_container);

        // The search views are found before bindSearchListeners runs, because it attaches all its
        // listeners to searchInput.
        searchInput = (EditText) findViewById(R.id.dk__home_search_input);
        clearButton = findViewById(R.id.dk__home_search_clear);
        noResultContainer = findViewById(R.id.dk__home_search_no_result_container);

        bindSearchListeners();

        faqList = (RecyclerView) findViewById(R.id.dk__home_faq_list);

        // The adapter is given both the activity and the list it fills.
        faqAdapter = new CategoryAdapter(HomeActivity.this, faqList);
        faqList.setAdapter(faqAdapter);
        faqList.setLayoutManager(new LinearLayoutManager(this));

        // The touch listener also receives this activity.
        faqList.setOnTouchListener(new HomeTouchListener(HomeActivity.this));
    }

    private void bindSearchListeners() {
        searchInput.addTextChangedListener(new HomeSearchWatcher(HomeActivity.this));

        searchInput.setOnFocusChangeListener(new HomeFocusListener(HomeActivity.this));

        searchInput.setOnEditorActionListener(new HomeEditorActionListener(HomeActivity.this));

        searchInput.setOnKeyListener(new SearchKeyListener(HomeActivity.this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_home);
        setupToolbar();
        initViews();
    }

    @Override
    protected boolean showSubmitButton() {
        return false;
    }

    @Override
    protected boolean showChatButton() {
        return true;
    }

    /**
     * Logs the current search words together with the click, then opens chat or tickets through
     * the base class; a JSONException only prints a stack trace.
     */
    public void startChatActivity(View v) {

        try {
            MetricsLogger.getInstance().logEvent(
                    new JSONObject().put("name", "user.clicked.start_new_chat_with_no_search_result")
                            .put("words", searchInput.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        openChatOrTickets();
    }

    private void loadFaq() {
        // Each call starts a new task, so repeated resumes or refresh taps each start their own
        // load.
        new HomeLoadTask(HomeActivity.this, AppCache.getInstance()).execute();
    }

    /**
     * Clears the text, hides the keyboard, drops focus, and puts the categories back in the list.
     */
    public void onClearClicked(View v) {
        searchInput.setText("");
        // The search box is passed along with the activity when hiding the keyboard.
        KeyboardUtils.hideKeyboard(HomeActivity.this, searchInput);
        searchInput.clearFocus();
        faqAdapter.loadCategories();
    }

    public void onRefreshClicked(View v) {
        loadFaq();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the FAQ whenever the user comes back to this screen.
        loadFaq();
    }

    /**
     * Each of the three show methods makes exactly one of the FAQ, loading and refresh panels
     * visible; this one also reloads the categories into the adapter.
     */
    private void showFaqContent() {
        faqContainer.setVisibility(View.VISIBLE);
        faqAdapter.loadCategories();
        loadingContainer.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.GONE);
    }

    private void showLoading() {
        faqContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        refreshContainer.setVisibility(View.GONE);
    }

    private void showRefresh() {
        faqContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Static read access to private views and the adapter of a given instance; each returns null
     * before onCreate has run initViews.
     */
    public static EditText getSearchInput(HomeActivity homeActivity) {
        return homeActivity.searchInput;
    }

    public static View getClearButton(HomeActivity homeActivity) {
        return homeActivity.clearButton;
    }

    public static CategoryAdapter getFaqAdapter(HomeActivity homeActivity) {
        return homeActivity.faqAdapter;
    }

    public static RecyclerView getFaqList(HomeActivity homeActivity) {
        return homeActivity.faqList;
    }

    public static View getNoResultContainer(HomeActivity homeActivity) {
        return homeActivity.noResultContainer;
    }

    /**
     * Static bridges to the private panel switches, for use from outside the class.
     */
    public static void showLoading(HomeActivity homeActivity) {
        homeActivity.showLoading();
    }

    public static void showFaqContent(HomeActivity homeActivity) {
        homeActivity.showFaqContent();
    }

    public static void showRefresh(HomeActivity homeActivity) {
        homeActivity.showRefresh();
    }
}
