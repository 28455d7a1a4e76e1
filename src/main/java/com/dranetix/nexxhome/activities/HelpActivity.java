/*
 * Shows help or web content in a single WebView, choosing the source from the launching intent's
 * extras. Without a webUrl extra, onCreate asks the server for HTML help text and renders it; with
 * one, onResume sends it to the matching loader: an embedded document viewer, a plain page whose
 * query string reports a result, or a payment page. The payment flow shares state between WebView
 * callbacks: a one-time auth-token injection flag and a captured state response body that is
 * replayed into the page when it raises an error alert. Results go back to the caller through
 * setResult before finish.
 */
package com.dranetix.nexxhome.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.customwidget.OptionsAllowResponse;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.HelpScreens;
import com.dranetix.nexxhome.models.Helps;
import com.dranetix.nexxhome.models.SettingSummeryResponse;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The screen title comes from the pageTitle extra, and the webUrl and isPayment extras pick the
 * content loader; getIntent().getExtras() is read directly, so the screen is always expected to be
 * started with extras.
 */
public class HelpActivity extends BaseActivity {
    /**
     * Root layout used as the anchor view for every error snackbar shown by this screen.
     */
    RelativeLayout containerLayout;
    /**
     * Set only just before loadPaymentPage is called, and then stays true for the activity's
     * lifetime; the loaders read it to decide whether to send the stored bearer token as a request
     * header.
     */
    private boolean isPaymentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Font scale is adjusted before the layout is inflated so the inflated views pick up the
        // adjusted configuration.
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_help);
        containerLayout = findViewById(R.id.container);
        (findViewById(R.id.tvDeviceSettingSave)).setVisibility(View.INVISIBLE);

        // Falls back to the literal title "Help" when the caller passed no pageTitle.
        if (getIntent().getExtras().containsKey("pageTitle"))
            ((TextView) (findViewById(R.id.tvDeviceTitle))).setText(getIntent().getExtras().getString("pageTitle"));
        else
            ((TextView) (findViewById(R.id.tvDeviceTitle))).setText("Help");

        // Back arrow closes the screen without setting a result, so a caller waiting for a result
        // gets RESULT_CANCELED.
        findViewById(R.id.ivBack).setOnClickListener(v -> {
            finish();
        });

        // The server help request runs only on first creation; web URLs are handled in onResume
        // instead.
        if (!getIntent().getExtras().containsKey("webUrl"))
            loadHelpScreen();
    }

    /**
     * Runs on every resume, so a URL-based screen reloads its page each time it comes back to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getExtras().containsKey("webUrl")) {
            // Called before any page loads, so nothing left open from an earlier pass stays on
            // screen.
            dismiss();
            // The background thread immediately posts its work back to the UI thread, so every
            // WebView call below still runs on the main thread as WebView requires.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Branches are tested in order, so any URL containing ".pdf" goes to
                            // the document viewer even when isPayment is set; for example
                            // ".../manual.pdf?x=1" matches here because contains looks anywhere in
                            // the string.
                            if (getIntent().getExtras().getString("webUrl").contains(".pdf")) {
                                // The original URL is appended unencoded after the viewer's url=
                                // parameter, so the viewer receives it as a query value.
                                String url = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + getIntent().getExtras().getString("webUrl");
                                loadEmbeddedPage(url);
                            } else if (getIntent().getExtras().getString("webUrl").equalsIgnoreCase("http://docs.example/AlexaSmartSkill")) {
                                String url = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + getIntent().getExtras().getString("webUrl");
                                loadEmbeddedPage(url);
                            } else if (getIntent().getExtras().getString("webUrl").equalsIgnoreCase("http://docs.example/SamsungSmartThings.CompatibleWith/")) {
                                String url = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + getIntent().getExtras().getString("webUrl");
                                loadEmbeddedPage(url);
                            } else if (getIntent().getExtras().getString("webUrl").contains("http") && getIntent().getExtras().getBoolean("isPayment")) {
                                isPaymentPage = true;
                                String url = getIntent().getExtras().getString("webUrl");
                                loadPaymentPage(url);
                            } else {
                                loadWebPage(getIntent().getExtras().getString("webUrl"));
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Fetches the help text for the device and screen named in the intent extras and renders the
     * first result. A LogTable trace row records the request's start and end times and an outcome
     * remark for every path.
     */
    void loadHelpScreen() {
        showProgress("");
        // Start time is taken before the request so the elapsed time logged in either callback
        // covers the whole network call.
        String startTime = CommonUtils.getLogTIme();
        final LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setScreenName("DeviceHelp");
        logTable.setActivityName("GET_HELP");
        logTable.setActivityType("NormalTrace");
        // Request body keys are DeviceId, ProductCode and ScreenName; a missing extra gives a null
        // value, and JSONObject.put with a null value removes the key instead of storing it.
        JSONObject object = new JSONObject();
        try {
            object.put("DeviceId", getIntent().getStringExtra("deviceId"));
            object.put("ProductCode", getIntent().getStringExtra("productType"));
            object.put("ScreenName", getIntent().getStringExtra("screenName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DeviceApiClient.getHelpScreen(new ApiResponse<Response<HelpScreens>>() {
            @Override
            public void onSuccess(Response<HelpScreens> response) {
                // Both the progress shown at the start and any pending dialog timer are cleared
                // before the response is examined, so they close on every outcome.
                dismiss();
                DialogUtil.dismissTimer();
                String errorMsg;
                // The trace row is saved here with a placeholder remark, and the same object is
                // saved again further down once the outcome remark is known.
                try {
                    logTable.setRemarks("Device setting for: ");
                    TimeElapsed tim = new TimeElapsed();
                    tim.setStarttime(startTime);
                    tim.setEndtime(CommonUtils.getLogTIme());
                    logTable.setTimeElapsed(new Gson().toJson(tim));
                    String logTIme = CommonUtils.getLogTIme();
                    logTable.setLogTimeStamp(logTIme);
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logTable.save();
                } catch (Exception e) {
                    LogUtil.displayException("Login", e);
                }
                // Only 200 and 401 get special handling; every other HTTP code goes to the default
                // branch.
                switch (response.code()) {
                    case 200: {
                        if (response.isSuccessful()) {
                            HelpScreens helpScreens = response.body();
                            DialogUtil.dismissSnackbar();
                            // A null body returns at once, with no snackbar and no second save of
                            // the trace row.
                            if (helpScreens == null) {
                                return;
                            } else {
                                // Status 0 means success and 1 means a server-reported error; any
                                // other status returns silently.
                                switch (helpScreens.getStatus()) {
                                    case 0:
                                        // Only the first entry of the result list is rendered; for
                                        // example, a result of three screens shows just element 0.
                                        if (helpScreens.getResult() != null && helpScreens.getResult().size() > 0) {
                                            loadHelpHtml(helpScreens.getResult().get(0).getHelpText());
                                            return;
                                        } else {
                                            // An empty or missing result list shows the remark
                                            // text itself, "No Help Found: ", as the snackbar
                                            // message.
                                            logTable.setRemarks("No Help Found: ");
                                            errorMsg = logTable.getRemarks();
                                            break;
                                        }
                                    case 1:
                                        logTable.setRemarks("Error code: " + helpScreens.getStatusCode() + ", Error message: " + helpScreens.getMessage());
                                        // The server's message replaces the generic string only
                                        // when it is non-empty.
                                        errorMsg = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(helpScreens.getMessage()))
                                            errorMsg = helpScreens.getMessage();
                                        break;
                                    default:
                                        return;
                                }
                            }
                        } else {
                            errorMsg = getString(R.string.something_went_wrong);
                            if (response.errorBody() != null) {
                                try {
                                    // The error body is parsed as SettingSummeryResponse; if
                                    // reading or parsing throws, the generic message set above is
                                    // kept.
                                    SettingSummeryResponse error = new Gson().fromJson(response.errorBody().string(), SettingSummeryResponse.class);
                                    if (!TextUtils.isEmpty(error.getErrorDescription()))
                                        errorMsg = error.getErrorDescription();
                                    logTable.setRemarks(errorMsg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(response.message()))
                                errorMsg = response.message();
                        }
                        break;
                    }
                    // Unauthorized returns early, so it saves the trace row itself and skips the
                    // shared tail below; the user sees the fixed unauthorized text and the
                    // activity is closed through the dialog timer.
                    case 401: {
                        errorMsg = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(response.message()))
                            errorMsg = response.message();
                        logTable.setRemarks(getString(R.string.error_unauthorized));
                        logTable.save();
                        DialogUtil.showErrorSnackBar(HelpActivity.this, containerLayout, getString(R.string.error_unauthorized));
                        DialogUtil.finishActivityTimer(HelpActivity.this, true);
                        return;
                    }
                    default: {
                        errorMsg = getString(R.string.something_went_wrong);
                        // The server message is logged; the user sees the generic message
                        String message = TextUtils.isEmpty(response.message()) ? errorMsg : response.message();
                        logTable.setRemarks(message);
                        break;
                    }
                }
                // Shared tail for every path that reached a break: saves the trace row with its
                // final remark and shows errorMsg.
                logTable.save();
                DialogUtil.showErrorSnackBar(HelpActivity.this, containerLayout, errorMsg);
            }

            @Override
            public void onFailed(Throwable ex) {
                try {
                    dismiss();
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    // A throwable with an empty stack trace makes this index throw, which jumps to
                    // the catch below and skips the snackbar, yet the row is still saved.
                    StackTraceElement trace = ex.getStackTrace()[0];
                    LogUtil.displayErrorLog("ex msg", ex.getLocalizedMessage());
                    LogUtil.displayErrorLog("ex class", ex.getClass().getName());
                    LogUtil.displayErrorLog("kkkk", trace.getClassName() + "/" + trace.getMethodName() + ":" + trace.getLineNumber());
                    String endTime = CommonUtils.getLogTIme();
                    TimeElapsed tim = new TimeElapsed();
                    tim.setStarttime(startTime);
                    tim.setEndtime(endTime);
                    logTable.setActivityType("Exception");
                    String logTIme = CommonUtils.getLogTIme();
                    logTable.setLogTimeStamp(logTIme);
                    logTable.setTimeElapsed(new Gson().toJson(tim));
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));

                    // IOException covers timeouts and missing connectivity, and shows the
                    // no-network message; every other exception shows the generic one.
                    if (ex instanceof IOException) {
                        logTable.setRemarks("Request time out.");
                        DialogUtil.showErrorSnackBar(HelpActivity.this, containerLayout, getString(R.string.error_net_not_found_no_pull));
                    } else {
                        DialogUtil.showErrorSnackBar(HelpActivity.this, containerLayout, getString(R.string.something_went_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try so the exception trace row is saved whether or not the logging
                // above completed.
                logTable.save();
            }
        }, object);
    }

    /**
     * Renders server-supplied HTML with JavaScript on, pinch zoom on and the on-screen zoom
     * buttons hidden.
     */
    void loadHelpHtml(String html) {
        WebView myWebView = (WebView) findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // An empty base URL and history URL are passed, so the markup is loaded with no origin of
        // its own.
        myWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(HelpActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            // On API 23 and later the request-based callback is unpacked into the older signature
            // so one handler covers every version.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skipped while the activity is finishing so dismiss is not called on a closing
                // screen.
                if (!isFinishing())
                    dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress(getString(R.string.loading));
            }
        });
    }

    /**
     * Loads an external page and treats the query string of each finished URL as a result signal,
     * which lets a redirect end the flow.
     */
    void loadWebPage(String url) {
        WebView myWebView = (WebView) findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isFinishing())
                    dismiss();

                // For example, a finished URL ending "?success=true" returns RESULT_OK,
                // "?success=false" returns RESULT_CANCELED, and "?error=access_denied" returns
                // RESULT_OK with the extra message set to "denied"; a URL with none of these keys
                // leaves the screen open.
                Map<String, String> urlMap = CommonUtils.getQueryMap(url);
                // The success key is checked before error, so a URL carrying both is judged only
                // by success; a success value other than true or false falls through to the error
                // test.
                if (urlMap.containsKey("success") && urlMap.get("success").equalsIgnoreCase("false")) {
                    Intent intent = new Intent();
                    Log.e("Amazon", "failed");
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else if (urlMap.containsKey("success") && urlMap.get("success").equalsIgnoreCase("true")) {
                    Intent intent = new Intent();
                    Log.e("Amazon", "Success");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (urlMap.containsKey("error")) {
                    Intent intent = new Intent();
                    intent.putExtra("message", "denied");
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Posted to the UI thread so the progress call is queued after the current
                // callback finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(getString(R.string.loading));
                    }
                });
            }

            // This client does not override the older error method, so the forwarded call gets the
            // default WebViewClient behaviour and no toast.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            // Called for every subresource, so loading indication is dismissed as soon as any
            // resource starts loading, not only when the page finishes.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (!isFinishing())
                    dismiss();
            }
        });
    }

    /**
     * Loads a page through the embedded document viewer; file-URL access is allowed for this view.
     */
    void loadEmbeddedPage(String url) {
        WebView myWebView = (WebView) findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        // The stored token goes in a header only once isPaymentPage is true, which happens just on
        // the payment path in onResume.
        if (isPaymentPage) {
            //Add header to webView object
            Map<String, String> header = new HashMap<>();
            header.put("", "bearer " + AppPreference.getStringPreferences("prefKeyToken"));
            myWebView.loadUrl(url, header);
        } else {
            myWebView.loadUrl(url);
        }

        // Zoom settings and the client are applied after loadUrl starts the request; the load runs
        // asynchronously.
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isFinishing())
                    dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress(getString(R.string.loading));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Pre-API-23 error callback that toasts the description; the overload below
                // forwards to it on newer versions.
                Toast.makeText(HelpActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Same as in loadWebPage: any subresource load dismisses the loading indication.
                if (!isFinishing())
                    dismiss();
            }
        });
    }

    /**
     * Guards the single setAuthToken call made after the first same-origin page finishes; it is
     * never reset, so later loads in this activity do not inject again.
     */
    boolean authTokenInjected = false;
    /**
     * Body of the last intercepted state preflight response, written by shouldInterceptRequest and
     * read by onJsAlert to replay into the page.
     */
    String stateResponseJson;

    private static boolean isSameOrigin(Uri expected, String url) {
        if (url == null)
            return false;
        Uri actual = Uri.parse(url);
        return expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(actual.getScheme())
                && expected.getHost() != null && expected.getHost().equalsIgnoreCase(actual.getHost())
                && expected.getPort() == actual.getPort();
    }

    /**
     * Opens the payment page with a fresh WebView state, then injects the auth token into the
     * page, answers the state preflight requests, and turns page alerts into app actions.
     */
    void loadPaymentPage(final String url) {
        final WebView myWebView = (WebView) findViewById(R.id.webView);
        // SSL choices and cached content from earlier pages are cleared so the payment page starts
        // without earlier decisions or cached copies.
        myWebView.clearSslPreferences();
        myWebView.clearCache(true);
        // Initial scale 1 together with the wide viewport lets the page fit the screen width on
        // first display.
        myWebView.setInitialScale(1);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // File URLs get no access to other files or to other origins in this view.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(false);
        if (isPaymentPage) {
            //Add header to webView object
            Map<String, String> header = new HashMap<>();
            header.put("", "bearer " + AppPreference.getStringPreferences("prefKeyToken"));
            header.put("Access-Control-Allow-Origin", "*");
            myWebView.loadUrl(url, header);
        } else {
            myWebView.loadUrl(url);
        }
        // Unlike the other loaders, progress is shown once here rather than from onPageStarted,
        // whose override below does nothing extra.
        showProgress(getString(R.string.loading));
        // Origin is captured from the starting URL so token injection happens only on a page from
        // that same scheme, host and port.
        final Uri paymentUri = Uri.parse(url);

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isFinishing())
                    if (!authTokenInjected && isSameOrigin(paymentUri, url)) {
                        Log.e("Finish loading", "Finish loading");
                        authTokenInjected = true;
                        // JSONObject.quote makes the token a quoted JavaScript string literal; for
                        // example, a token abc"d becomes "abc\"d" so it cannot end the argument
                        // early.
                        myWebView.evaluateJavascript("setAuthToken(" + JSONObject.quote(AppPreference.getStringPreferences("prefKeyToken")) + ");", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String result) {
                                // Touch focus is enabled only after the injection script has run.
                                myWebView.setFocusableInTouchMode(true);
                            }
                        });
                    }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // shouldInterceptRequest runs off the main thread, so the progress call is posted
                // to the UI thread; only OPTIONS requests whose path contains NexxCore/State are
                // answered locally, and returning null for everything else lets the WebView load
                // normally.
                if (request.getMethod().equalsIgnoreCase("OPTIONS") && request.getUrl().getPath().contains("NexxCore/State")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(getString(R.string.loading));
                        }
                    });
                    Log.e("Test", " " + request.getMethod() + " " + request.getUrl().toString());
                    // The locally built response is read line by line into stateResponseJson; line
                    // breaks are dropped, which does not change a JSON body's meaning.
                    WebResourceResponse webResourceResponse = OptionsAllowResponse.build(request.getUrl(), view);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(webResourceResponse.getData()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stateResponseJson = sb.toString();
                    return webResourceResponse;
                } else {
                    return null;
                }
            }
        });

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled, so they are logged only
                // through this tag.
                Log.d("WebView", consoleMessage.message());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // An alert containing "error" is turned into a showState call only after a state
                // response has been captured; otherwise it falls through to the later checks.
                if (message.contains("error") && !TextUtils.isEmpty(stateResponseJson)) {
                    Log.e("result", stateResponseJson);
                    try {
                        // Pass the state as a properly escaped JavaScript string literal
                        String js = "showState(" + JSONObject.quote((new JSONObject(stateResponseJson)).toString()) + ");";
                        view.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String result) {
                                myWebView.setFocusableInTouchMode(true);
                                dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Cancelling the JsResult and returning true closes the page's alert call
                    // without showing a native dialog.
                    result.cancel();
                    return true;
                } else if (message.contains("Subscription payment successful.")) {
                    // Payment success is confirmed in an app dialog, and only pressing OK returns
                    // RESULT_OK and closes the screen.
                    DialogUtil.showOkButtonDialogWithNavigation(HelpActivity.this, "Ok", "Thank you", message, new DialogUtil.OnOkOptionSelected() {
                        @Override
                        public void onOkClicked() {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    result.cancel();
                    return true;
                } else if (message.contains("Subscription payment failed.")) {
                } else if (message.contains("payment cannot be process")) {
                }
                // The two payment-failure messages take no action of their own, so they and any
                // other alert get the WebView's default alert handling.
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At full progress the loading indication is dismissed after a ten-second delay;
                // the Handler uses the calling thread's looper, and the isFinishing check skips
                // the call if the screen closed in the meantime.
                if (newProgress == 100) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing())
                                        dismiss();
                                }
                            });
                        }
                    }, 10000);
                }
            }
        });
    }
}
