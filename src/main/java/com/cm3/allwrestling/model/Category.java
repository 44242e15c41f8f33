package com.cm3.allwrestling.model;

/**
 * A drawer or tab entry: a category, or a custom menu entry whose type is category, taxonomy,
 * post_tag, page or custom. slug holds a custom entry's URL.
 */
public class Category {
    private String id;
    private String name;
    private String type;
    private String slug;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
