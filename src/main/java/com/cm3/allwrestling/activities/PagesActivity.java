/*
 * Fetches one blog post as JSON and shows it in a WebView inside a toolbar screen. onCreate takes
 * postId and postTitle from the saved bundle or the intent extras, sets up the WebView with this
 * activity exposed to page scripts, and then calls loadPost. loadPost sends an authorized Volley
 * GET; on success showPost fills a raw HTML template and loads it, and on failure the errors are
 * shown as toasts. Links tapped in the page go through handleUri, which opens PostViewActivity,
 * ImageViewActivity or ExternalPageActivity. postId and postTitle are the state kept when the
 * activity is recreated.
 */
package com.cm3.allwrestling.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cm3.allwrestling.R;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.util.AppUtils;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PagesActivity extends AppCompatActivity {

	private String postTitle;
	private TextView titleView;
	private WebView webView;
	private static final String TAG = PagesActivity.class.getSimpleName();

	private String postId;
	private Toolbar toolbar;

	/**
	 * Every "P" is stripped from postId before it goes into the path, so "P123" becomes
	 * ".../post/123/". The current time is added as a t query parameter so each request URL
	 * differs. postId must already be set, or replace throws NullPointerException.
	 */
	private void loadPost() {
		String endPoint = "https://blog.example/wp-json/bp4a-api/v2/" + "post/" + "_STORY_ID_/";
		endPoint = endPoint.replace("_STORY_ID_", postId.replace("P", ""));
		endPoint = endPoint + "?t=" + System.currentTimeMillis();
		Log.i("asdf " + TAG, "asdf " + " " + endPoint);

		JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET,
				endPoint, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("asdf " + TAG, "Taging: "+response.toString());
						VolleyLog.d(TAG, "asdf Response: " + response.toString());

						if (response != null) {
							try {

								// A body with an "error" key is shown only as a toast and never
								// rendered.
								if(response.has("error")){
									String error = response.getString("error");
									Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
									return;
								}
								showPost(response);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NetworkResponse networkResponse = error.networkResponse;
				String errorMessage;
				String headerContentType = "";

				if(networkResponse != null) {
					if (!networkResponse.headers.isEmpty() && networkResponse.headers.containsKey("Content-Type")) {
						headerContentType = networkResponse.headers.get("Content-Type");
					}
				}

				// There are three outcomes. A JSON error body shows its code and message. Any
				// other HTTP response shows its status code. No response at all shows
				// server_unavailable. headerContentType stays empty when the header is absent, so
				// the JSON branch is skipped.
				if(networkResponse != null && networkResponse.data != null && headerContentType.contains("application/json")){
					String errorResponseBody = new String(networkResponse.data);
					try{
						JSONObject errorResponse = new JSONObject(errorResponseBody);
						String errorCode = errorResponse.getString("code");
						String errorMsg = errorResponse.getString("message");
						Toast.makeText(getApplicationContext(), errorCode + ": " + errorMsg, Toast.LENGTH_LONG).show();
					}catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
					}

				}else if (networkResponse != null) {

					Toast.makeText(getApplicationContext(), "Status Code: "+error.networkResponse.statusCode +"\n" +error.getMessage(),
							Toast.LENGTH_LONG).show();
				} else {
					errorMessage = getString(R.string.server_unavailable);
					Log.i("asdf " + TAG, errorMessage );
					Toast.makeText(getApplicationContext(), errorMessage,
							Toast.LENGTH_LONG).show();
				}
				VolleyLog.d(TAG, "Error: " + error.getMessage());
			}
		}) {
			// These headers go on every request built here, with the authorization value taken
			// fresh from AppUtils each time.
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				headers.put("Authorization", AppUtils.getAuthorizationHeader());
				return headers;
			}
		};

		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(objRequest);
	}


	/**
	 * The URL travels under the "httpURL" extra, which ExternalPageActivity has to read by the
	 * same key.
	 */
	private void openExternalPage(String httpURL){
		Intent intent = new Intent();
		intent.setClass(PagesActivity.this, ExternalPageActivity.class);
		intent.putExtra("httpURL", httpURL);
		startActivity(intent);
	}

	/**
	 * Links off the blog host are checked for the "post" host. Their path segments are id then
	 * URL-encoded title, so .../post/42/My+Title gives post_id "P42" and post_title "My Title". On
	 * the blog host, image paths open a viewer and other paths open externally.
	 */
	protected void handleUri(Uri uri) {
		Intent intent = null;
		String uriString = uri.toString();
		Uri blogUri = Uri.parse("https://blog.example/");

		if(!blogUri.getHost().equals(uri.getHost())) {

			if(uri.getScheme().equals("bp4a")) {
				if (uri.getHost().equals("post")) {
					List<String> urlSegments = uri.getPathSegments();
					String titleWithPlus = "";
					try {
						// A missing title segment is caught and leaves the title empty. The id
						// segment at index 0 is read outside the try and must exist.
						titleWithPlus = urlSegments.get(1);
						titleWithPlus = URLDecoder.decode(titleWithPlus, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					String storyId = urlSegments.get(0);
					intent = new Intent();
					intent.setClass(getBaseContext(), PostViewActivity.class);
					intent.putExtra("post_id", "P" + storyId);
					intent.putExtra("post_title", titleWithPlus);
					// finish() runs before startActivity, so the new post screen replaces this one
					// instead of stacking above it.
					finish();
					startActivity(intent);

				}
			} else {


				// Any other scheme with host "post" is routed the same way. Other links toast the
				// URI and open in ExternalPageActivity. A custom-scheme link whose host is not
				// "post" falls through with no action.
				if ("post".equals(uri.getHost())) {
					List<String> urlSegments = uri.getPathSegments();
					String titleWithPlus = "";
					try {
						titleWithPlus = urlSegments.get(1);
						titleWithPlus = URLDecoder.decode(titleWithPlus, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					String storyId = urlSegments.get(0);
					intent = new Intent();
					intent.setClass(getBaseContext(), PostViewActivity.class);
					intent.putExtra("post_id", "P" + storyId);
					intent.putExtra("post_title", titleWithPlus);
					finish();
					startActivity(intent);
				} else {
					Toast.makeText(PagesActivity.this, "URIx: " + uriString, Toast.LENGTH_LONG).show();
					openExternalPage(uriString);
				}
			}


			return;
		}

		else {

			// The check uses contains and is case-sensitive, so "/a.png/b" opens the image viewer
			// while "/A.PNG" opens as an external page.
			String path = uri.getPath();
			if(path.contains(".jpg") || path.contains(".jpeg")
					|| path.contains(".png") || path.contains(".gif")  ){
				intent = new Intent();
				intent.setClass(getBaseContext(), ImageViewActivity.class);
				intent.putExtra("image_url", uri.toString());
				startActivity(intent);
				return;
			}

			openExternalPage(uriString);

		}
	}

	/**
	 * Returning true stops the WebView from navigating itself, so every link load goes to
	 * handleUri.
	 */
	protected WebViewClient createWebViewClient() {


		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				handleUri(Uri.parse(url));
				return true;
			}

		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// BlogPress is this activity, registered in onCreate, so the page script calls back into
		// resize with the body height.
		webView.loadUrl("javascript:BlogPress.resize(document.body.getBoundingClientRect().height)");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_page_view);
		AppUtils.setupActivity(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The toolbar title comes from the intent extra even when recreating, and the saved bundle
		// is not used here.
		String appTitleString = getIntent().getStringExtra("post_title");
		setTitle(AppUtils.formatTitle(appTitleString));

		// A fresh launch reads the intent extras, while recreation reads the keys written by
		// onSaveInstanceState. With no extras at all, postId stays null.
		if (savedInstanceState == null) {
			if (getIntent().getExtras() == null) {
				postId = null;
				postTitle = "Unknown Error";
			} else {
				postId = getIntent().getExtras().getString("post_id");
				postTitle = getIntent().getExtras().getString("post_title");
			}
		} else {
			Log.d(TAG, "Resume: " + savedInstanceState.toString());
			postId = savedInstanceState
					.getString("post_id");
			postTitle = savedInstanceState.getString("post_title");
		}


		titleView = (TextView) findViewById(R.id.title);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/GenR102.ttf");
		titleView.setTypeface(tf);

		webView = (WebView) findViewById(R.id.descriptionHTML);
		webView.setWebViewClient(createWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings wSet = webView.getSettings();
		// Page scripts can reach only methods annotated with @JavascriptInterface, which here is
		// resize.
		webView.addJavascriptInterface(this, "BlogPress");

		wSet.setJavaScriptEnabled(true);
		// Allow access to content://
		wSet.setAllowContentAccess(true);

		// Together with the t parameter in loadPost, this keeps post content from being served
		// stale.
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wSet.setLoadsImagesAutomatically(true);
		wSet.setDefaultTextEncodingName("utf-8");
		// Fit the page to the screen width.
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		wSet.setAppCacheEnabled(true);
		loadPost();
	}

	/**
	 * This re-reads the same keys onCreate already read. It runs after onStart, so loadPost has
	 * already used the earlier values.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		postId = savedInstanceState
				.getString("post_id");
		postTitle = savedInstanceState.getString("post_title");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * These keys must match the ones read in onCreate and onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("post_id", postId);
		savedInstanceState.putString("post_title", postTitle);
		Log.d(TAG, savedInstanceState.toString());
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Calls from JavaScript arrive on a WebView thread, not the UI thread, so any view work must
	 * be posted with runOnUiThread.
	 */
	@JavascriptInterface
	public void resize(final float height) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * Missing "name" or "story_content" throws JSONException, which is only logged. If
	 * "story_content" is missing, the title view has already been updated.
	 */
	private void showPost(JSONObject response) {
		try {

			String title = response.getString("name");

			titleView.setText(AppUtils.formatTitle(title));


			webView.setVisibility(View.VISIBLE);

			InputStream inputStream = null;
			// The fallback template is used when the raw resource cannot be read. It has #content#
			// but no #title#, so the title replace below changes nothing in it.
			String post_con = "<!DOCTYPE html><html lang=\"en\">  <head>    <meta charset=\"utf-8\">  </head>  <body>    #content#   </body></html>";
			try {
				 inputStream = getResources().openRawResource(R.raw.post_format);

				// available() is taken as the whole resource size, and the buffer is filled with
				// one read call.
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				post_con = new String(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("asdf " + TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + "post_con " + post_con);
			post_con = post_con.replace("#title#", response.getString("name"));
			Log.i("asdf " + TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + "post_con " + post_con);
			post_con = post_con.replace("#content#", response.getString("story_content"));
			Log.i("asdf " + TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + "post_con " + post_con);

			// story_content is inserted as raw HTML, so its markup and scripts run in the WebView
			// with JavaScript enabled.
			webView.loadDataWithBaseURL(null, post_con, "text/html", "UTF-8", null);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("asdf " + TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + ("exception ") + e.getMessage());
		}
	}
}
