package com.galnotra.sdk;

import java.io.Serializable;

public final class Article implements Serializable {
    private final String id;
    private final String locale;
    private final String title;

    public Article(String id, String locale, String title) {
        this.id = id;
        this.locale = locale;
        this.title = title;
    }

    public final String getId() {
        return id;
    }

    public final String getLocale() {
        return locale;
    }

    public final String getTitle() {
        return title;
    }
}
