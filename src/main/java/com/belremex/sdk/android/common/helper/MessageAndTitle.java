package com.belremex.sdk.android.common.helper;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * A message to show the user, with its title.
 */
public class MessageAndTitle {
    private String title;
    private String message;

    public MessageAndTitle() {
    }

    public MessageAndTitle(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * The title and detail of the error's first entry where it has them, else the given ones.
     */
    public static MessageAndTitle getMessageAndTitle(RESTErrorResponse error, String defaultTitle, String defaultMessage) {
        MessageAndTitle messageAndTitle = new MessageAndTitle(defaultTitle, defaultMessage);
        if (error != null && error.firstErrorIsNotNull()) {
            if (error.getFirstError().getTitle() != null) {
                messageAndTitle.setTitle(error.getFirstError().getTitle());
            }
            if (error.getFirstError().getDetail() != null) {
                messageAndTitle.setMessage(error.getFirstError().getDetail());
            }
        }
        return messageAndTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
