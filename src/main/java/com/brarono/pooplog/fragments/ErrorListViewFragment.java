/*
 * Hosts a swipe-to-refresh layout whose inner frame shows either the caller's main content or a
 * separately inflated scroll view holding a progress bar and an error splash. onCreateView must
 * run before any other method, because every view field is looked up there. Callers must also pass
 * their content to setMainContent before calling showMainContent. showMainContent stops the
 * refresh spinner, puts the main content in the frame and then hides the progress and error views.
 */
package com.brarono.pooplog.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarono.pooplog.R;

public class ErrorListViewFragment extends Fragment {

    /**
     * Public so callers can reach the refresh layout directly; showMainContent switches its
     * spinner off.
     */
    public SwipeRefreshLayout swipeLayout;
    private FrameLayout contentFrame;
    private View mainContent;
    private ScrollView messagesScrollView;
    private ProgressBar progressBar;
    private RelativeLayout errorSplash;
    private TextView errorTitle;
    private TextView errorText;

    /**
     * Clearing the frame first keeps it to a single child and detaches a view shown here earlier,
     * so that view can be added again without already having a parent.
     */
    private void replaceContent(View newContentView) {
        contentFrame.removeAllViews();
        contentFrame.addView(newContentView);
    }

    public void setMainContent(View mainContentView) {
        mainContent = mainContentView;
    }

    /**
     * A null argument only hides the progress bar and error splash, which is how showMainContent
     * uses it. Any other view is shown in the frame, in place of the main content.
     */
    public void setMessageView(View messageView) {
        progressBar.setVisibility(View.GONE);
        errorSplash.setVisibility(View.GONE);

        if (messageView != null) {
            // The passed view is not added itself; only its visibility changes. It therefore shows
            // up only when it is a child of the messages scroll view, such as the progress bar or
            // error splash just hidden above.
            replaceContent(messagesScrollView);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void showMainContent() {
        swipeLayout.setRefreshing(false);
        // Fails loudly rather than leaving the frame empty when setMainContent was never called.
        if(mainContent == null) {
            throw new RuntimeException("mainContent is null when it should not be. Make sure you call setMainContent(view) in your onCreate");
        }
        replaceContent(mainContent);
        setMessageView(null); // hides the progress bar and error splash
    }

    public ErrorListViewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_error_list_view, container, false);

        swipeLayout = rootView.findViewById(R.id.swipe_layout);
        contentFrame = rootView.findViewById(R.id.swipe_content);

        // attachToRoot is false, so this view stays detached until setMessageView puts it into the
        // frame.
        messagesScrollView = (ScrollView) inflater.inflate(R.layout.fragment_error_list_view_messages, container, false);
        progressBar = messagesScrollView.findViewById(R.id.progress_bar);
        errorSplash = messagesScrollView.findViewById(R.id.error_splash);
        errorTitle = errorSplash.findViewById(R.id.error_title);
        errorText = errorSplash.findViewById(R.id.error_text);

        return rootView;
    }

}
