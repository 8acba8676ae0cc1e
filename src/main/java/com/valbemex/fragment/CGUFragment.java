/*
 * Loads a fixed privacy page into a WebView with DOM storage enabled. The custom client keeps
 * navigation to that host and to google.com inside the view and hands any other link to an
 * external ACTION_VIEW activity.
 */
package com.valbemex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valbemex.view.R;

public class CGUFragment extends Fragment {

    private WebView myWebView;

    public static CGUFragment newInstance() {
        return new CGUFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cgu, container, false);
        myWebView = (WebView) view.findViewById(R.id.webview);
        myWebView.getSettings().setDomStorageEnabled(true);
        WebViewClient webViewClient = new WebViewClientImpl();
        myWebView.setWebViewClient(webViewClient);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Loading here relies on onCreateView having already assigned myWebView.
        myWebView.loadUrl("https://www.privacy-host.example/privacy-com.valbemex.view.html");
    }

    public class WebViewClientImpl extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.indexOf("privacy-host.example")>-1) {
                return false;
            }
            if(url.indexOf("google.com")>-1) {
                return false;
            }
            // Any other URL is opened through an ACTION_VIEW intent, and returning true stops the
            // WebView from loading it.
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        }
    }
}
