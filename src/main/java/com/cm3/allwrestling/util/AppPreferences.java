/*
 * Stores the app's settings and the category menus in one private SharedPreferences file. Category
 * lists go through putCategories and readCategories, which turn them into and back from a JSON
 * array string under one key each. Every write uses apply, so it changes the in-memory values at
 * once and saves to disk in the background. Defaults apply when a key was never written: an empty
 * menu mode, first launch true, and the "small" display format.
 */
package com.cm3.allwrestling.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm3.allwrestling.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's saved settings and the menus fetched at launch. Lists of categories are kept as JSON.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("blogpress_preferences", Context.MODE_PRIVATE);
    }

    private void putCategories(String key, List<Category> categories) {
        // Each category becomes an object with id, name, type and slug; JSONObject.put with a null
        // value leaves that key out, and readCategories reads a missing key back as null, so null
        // fields round-trip.
        JSONArray array = new JSONArray();
        try {
            for (Category category : categories) {
                array.put(new JSONObject().put("id", category.getId()).put("name", category.getName())
                        .put("type", category.getType()).put("slug", category.getSlug()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array is saved even after a JSONException, so only the categories added before the
        // failure are kept.
        preferences.edit().putString(key, array.toString()).apply();
    }

    /**
     * The list saved under key, or null when none was saved.
     */
    private List<Category> readCategories(String key) {
        String saved = preferences.getString(key, null);
        if (saved == null) {
            return null;
        }
        // If the stored text fails to parse part way, the categories read up to that point are
        // returned instead of null.
        List<Category> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Category category = new Category();
                category.setId(item.optString("id", null));
                category.setName(item.optString("name", null));
                category.setType(item.optString("type", null));
                category.setSlug(item.optString("slug", null));
                categories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    public void setCategories(List<Category> categories) {
        putCategories("categories", categories);
    }

    public List<Category> getCategories() {
        List<Category> categories = readCategories("categories");
        // Never returns null: a list that was never saved reads as empty.
        return categories == null ? new ArrayList<Category>() : categories;
    }

    public void setFeaturedCategories(List<Category> categories) {
        putCategories("featured_categories", categories);
    }

    public void setCustomMenu(List<Category> menu) {
        putCategories("custom_menu", menu);
    }

    public List<Category> getCustomMenu() {
        // Unlike getCategories, this returns null when no custom menu was ever saved, so callers
        // can tell that case apart from an empty menu.
        return readCategories("custom_menu");
    }

    public void setMenuMode(String menuMode) {
        preferences.edit().putString("menu_mode", menuMode).apply();
    }

    public String getMenuMode() {
        return preferences.getString("menu_mode", "");
    }

    public boolean isFirstTimeLaunch() {
        // Reads true until IntroScreen's start button stores false.
        return preferences.getBoolean("first_time_launch", true);
    }

    public void setFirstTimeLaunch(boolean firstTime) {
        preferences.edit().putBoolean("first_time_launch", firstTime).apply();
    }

    public void setNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean("notifications_enabled", enabled).apply();
    }

    /**
     * "small", "large" or "title-overlay": the list style and the image size the lists use.
     */
    public String getPostDisplayFormat() {
        return preferences.getString("post_display_format", "small");
    }

    public void setPostDisplayFormat(String format) {
        preferences.edit().putString("post_display_format", format).apply();
    }
}
