package com.norsarix.mymovies;

/**
 * One result of the online search: the title, the overview and the poster URL.
 */
public class Movie {
    String subject, body, url;

    public Movie(String subject, String body, String url) {
        this.subject = subject;
        this.body = body;
        this.url = url;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }
}
