/*
 * Lists a post's comments from the comments endpoint and, when the intent allows it, posts new
 * ones. onCreate builds the per-post URL from the "post_id" extra and then calls loadComments.
 * loadComments and sendComment both go through addRequest, which adds the Authorization header and
 * shares one error listener. showComments refills the single comments list that the adapter holds
 * and toggles the "no comments" view, and a successful post triggers a fresh load, so the list
 * always comes from the server.
 */
package com.cm3.allwrestling.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cm3.allwrestling.R;
import com.cm3.allwrestling.adapters.CommentListAdapter;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.model.Comment;
import com.cm3.allwrestling.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post's comments, and a form to add one when the post allows comments.
 */
public class PostComments extends AppCompatActivity {
    private static final String TAG = "PostComments";

    /**
     * The adapter keeps this same list instance, so showComments clears and refills it in place
     * rather than replacing it.
     */
    private final List<Comment> comments = new ArrayList<>();
    private CommentListAdapter adapter;
    private TextView noCommentsView;
    private String commentsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comments);
        AppUtils.setupActivity(this);

        AppUtils.setupToolbar(this);
        // The title shows the count passed in "commentsCount" (0 when missing), shortened by
        // formatCount, for example 1500 becomes "1.5K".
        setTitle(String.format(getString(R.string.comments_button),
                AppUtils.formatCount(getIntent().getIntExtra("commentsCount", 0))));
        ((TextView) findViewById(R.id.title)).setText(AppUtils.formatTitle(getIntent().getStringExtra("post_title")));

        noCommentsView = (TextView) findViewById(R.id.pbNoResult);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentListAdapter(this, comments);
        recyclerView.setAdapter(adapter);

        // The post id is appended as a path segment with a trailing slash, and the same base URL
        // serves both the GET for the list and the POST of a new comment.
        commentsUrl = "https://blog.example/wp-json/bp4a-api/v2/comments/" + getIntent().getStringExtra("post_id") + "/";

        // Without the "user_can_comment" extra, the default is false, so the form is hidden and
        // the screen is read-only.
        if (getIntent().getBooleanExtra("user_can_comment", false)) {
            final EditText name = (EditText) findViewById(R.id.comment_name);
            final EditText content = (EditText) findViewById(R.id.comment_text);
            findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blank or whitespace-only text is refused, but an empty name is sent as is.
                    if (content.getText().toString().trim().isEmpty()) {
                        content.setError(getString(R.string.field_required));
                        return;
                    }
                    sendComment(name.getText().toString(), content.getText().toString());
                    // The field is cleared as soon as the request is queued, before the server
                    // answers, so a failed post loses the typed text.
                    content.setText("");
                }
            });
        } else {
            findViewById(R.id.comment_form).setVisibility(View.GONE);
        }
        loadComments();
    }

    private void loadComments() {
        // The current time in milliseconds is added as a query value, so every GET has a distinct
        // URL and a cached earlier response is not reused.
        addRequest(Request.Method.GET, commentsUrl + "?t=" + System.currentTimeMillis(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showComments(response);
                    }
                });
    }

    private void sendComment(String author, String content) {
        JSONObject body = new JSONObject();
        try {
            body.put("author", author);
            body.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addRequest(Request.Method.POST, commentsUrl, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // After a successful post, the list is fetched again so the new comment
                        // appears as the server stores it.
                        loadComments();
                    }
                });
    }

    private void showComments(JSONObject response) {
        // The list is cleared before parsing, so an error reply or a missing feed still leaves an
        // empty list and shows the "no comments" view.
        comments.clear();
        try {
            if (response.has("error")) {
                Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_LONG).show();
            } else if (!response.isNull("feed")) {
                JSONArray feed = response.getJSONArray("feed");
                for (int i = 0; i < feed.length(); i++) {
                    JSONObject commentObj = feed.getJSONObject(i);
                    Comment comment = new Comment();
                    // author, content and timeStamp are required; if one is missing, getString
                    // throws, the loop stops, the comments parsed so far stay listed, and the
                    // unknown-error toast shows.
                    comment.setAuthor(commentObj.getString("author"));
                    comment.setContent(commentObj.getString("content"));
                    comment.setTimeStamp(commentObj.getString("timeStamp"));
                    comment.setProfilePic(commentObj.isNull("profilePic") ? null : commentObj.getString("profilePic"));
                    comments.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
        // The adapter is notified and the empty view updated on every path, including after a
        // parse failure.
        adapter.notifyDataSetChanged();
        noCommentsView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener) {
        // Each request goes to the app-wide Volley queue and answers on the main thread through
        // listener or errorListener.
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Overriding getHeaders replaces Volley's default headers with these two on every
                // request, GET included.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", AppUtils.getAuthorizationHeader());
                return headers;
            }
        });
    }

    /**
     * Declared after addRequest but initialised when the activity object is built, so it is set
     * before onCreate sends the first request.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse networkResponse = error.networkResponse;
            // String.valueOf turns a missing Content-Type header into the text "null", so the
            // contains check needs no separate null test.
            if (networkResponse != null && networkResponse.data != null
                    && String.valueOf(networkResponse.headers.get("Content-Type")).contains("application/json")) {
                try {
                    JSONObject errorObj = new JSONObject(new String(networkResponse.data));
                    // A JSON error body must carry "code" and "message"; if either is missing,
                    // only the stack trace is printed and no toast is shown.
                    Toast.makeText(getApplicationContext(),
                            errorObj.getString("code") + ": " + errorObj.getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (networkResponse != null) {
                Toast.makeText(getApplicationContext(), "Status Code: " + networkResponse.statusCode + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                // No network response at all, as with a timeout or no connection, is reported as
                // the server being unavailable.
                Toast.makeText(getApplicationContext(), getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
            }
            VolleyLog.d(TAG, "Error: " + error.getMessage());
        }
    };
}
